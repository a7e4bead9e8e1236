#!/usr/bin/env bash
# Android build step that Maven has no plugin for (run by exec-maven-plugin at generate-sources):
# unpacks the AARs' classes into target/classes, links the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_, compiles the generated R classes, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
target=target
work=$target/aar-unpacked
rm -rf "$work" "$target/gen"
mkdir -p "$work" "$target/gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=()
# The first -S wins on a clash: the app, then these libraries, then the rest.
order() {
  for f in "$target"/aars/material-*.aar "$target"/aars/android-image-cropper-*.aar \
           "$target"/aars/photoeditor-*.aar "$target"/aars/constraintlayout-*.aar \
           "$target"/aars/appcompat-*.aar "$target"/aars/*.aar; do
    [ -f "$f" ] && echo "$f"
  done | awk '!seen[$0]++'
}
while IFS= read -r aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither <id name="x"/> nor format= on android: attributes in a styleable.
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g'
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < <(order)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework_res" -J "$target/gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

find "$target/gen" -name R.java > "$target/gen/sources.txt"
javac -nowarn -encoding UTF-8 -d "$target/classes" @"$target/gen/sources.txt"

abs=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_resource_apk=$abs/$target/resources.ap_
android_custom_package=com.beanpole
EOF
