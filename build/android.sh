#!/usr/bin/env bash
# Build step (generate-sources): makes R and the resources package with Debian's aapt, unpacks
# the classes of the AAR dependencies into target/classes, and tells Robolectric where the
# manifest and resources are (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/aarjars" \
  "$target/test-classes/com/android/tools"
aapt package -f --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
for aar in "$target"/aars/*.aar; do
  done_mark="$target/aarjars/$(basename "$aar").done"
  [ -e "$done_mark" ] && [ -e "$target/classes/META-INF" ] && continue
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -p "$aar" classes.jar > "$target/aarjars/classes.jar"
    unzip -qo "$target/aarjars/classes.jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA'
  fi
  mkdir -p "$target/classes/META-INF"
  touch "$done_mark"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selbeno.tute
PROPS
