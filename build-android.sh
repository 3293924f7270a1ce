#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs in TARGET/aars onto the classpath,
# generates R with Debian's aapt (app resources merged with the AARs' ones), writes the resource apk
# and the test config that Robolectric reads, and makes the stand-in server's certificate.
#   build-android.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
app_packages="com.fenvabex.libraryvivounit:com.fenvabex.privacypolicy"

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages=$app_packages
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/res.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/res.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.fenvabex
PROPS

# Self-signed certificate of the HTTPS stand-in server (stubs/), and a trust store holding it.
if [ ! -f "$target/standin.p12" ]; then
  keytool -genkeypair -keystore "$target/standin.p12" -storetype PKCS12 -storepass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
    -ext "SAN=dns:iap-server.example,dns:api.studio.example,dns:localhost,ip:127.0.0.1" >/dev/null 2>&1
  keytool -exportcert -keystore "$target/standin.p12" -storepass standin -alias standin \
    -file "$target/standin.cer" >/dev/null 2>&1
  rm -f "$target/standin-trust.p12"
  keytool -importcert -noprompt -keystore "$target/standin-trust.p12" -storetype PKCS12 \
    -storepass standin -alias standin -file "$target/standin.cer" >/dev/null 2>&1
fi

# Hosts file for the JVMs of this build folder: both server names go to a loopback address of the
# folder's own (kept across builds), so stand-in servers of builds in other folders, each with its
# own certificate, never answer in place of this one.
addr=$( [ -f "$target/standin-hosts" ] && awk 'NR==1 {print $1}' "$target/standin-hosts" || true)
[ -n "$addr" ] || addr=127.$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1))
sed "s/^127\.0\.0\.1[[:space:]]/$addr /" "$base/stubs/hosts" > "$target/standin-hosts"
