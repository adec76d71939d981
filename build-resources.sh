#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies, makes R with Debian's aapt,
# writes Robolectric's test config and the stand-in site's TLS key store. Argument: the key store password.
set -euo pipefail
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unpack LIST DEST: each AAR of the ':'-joined LIST into target/aar, its classes into DEST
unpack() {
  tr ':' '\n' < "$1" | grep '\.aar$' | while read -r aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
  done
}
runtime=$(unpack "$T/aars-runtime.txt" "$T/classes")
unpack "$T/aars-test.txt" "$T/test-classes" > /dev/null

res=(); pkgs=()
for dir in $runtime; do
  if [ -d "$dir/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telnevex.conversationdelete
EOF

[ -f "$T/site.p12" ] || keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$T/site.p12" -storepass "$1" -dname "CN=www.facebook.com" \
  -ext SAN=dns:www.facebook.com,dns:m.facebook.com,dns:mbasic.facebook.com > /dev/null 2>&1
