#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# makes R and the resource APK with Debian's aapt, and copies the app's sources, less the files
# named in kept-out.txt, to target/app-src for the compilers.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar dir, $2 where its classes go
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
    if [ "$1" = test ] && [ -e "$target/aar/main/$name.aar" ]; then continue; fi
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x META-INF/MANIFEST.MF >/dev/null 2>&1 || [ $? -eq 11 ]; fi
    done
    if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      res="$target/aar-res/$name"
      if [ ! -d "$res" ]; then
        mkdir -p "$res"; cp -r "$dir/res/." "$res/"
        # Android 10's aapt reads neither <id name=".."/> in values nor android:lStar (API 31),
        # nor a format on an android: attr; a
        # library attr android_lStar keeps the styleable's field name ColorStateListItem_android_lStar.
        find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        # It also wants each id declared before a layout names it.
        find "$res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        { grep -rl 'android:lStar' "$res" || true; } | xargs -r sed -i -E 's#\s*android:lStar="[^"]*"##g'
      fi
      echo "$pkg" >> "$target/aar-packages.txt"
      echo "$res" >> "$target/aar-resdirs.txt"
    fi
  done
}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
rm -f "$target/aar-packages.txt" "$target/aar-resdirs.txt"
unpack main "$target/classes"
unpack test "$target/test-classes"

args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework"
      -J "$target/generated-sources/r" -F "$target/resources.ap_")
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
while read -r res; do args+=(-S "$res"); done < "$target/aar-resdirs.txt"
args+=(--extra-packages "$(sort -u "$target/aar-packages.txt" | paste -sd:)")
aapt "${args[@]}"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galsabex.root.platts
PROPS

rm -rf "$target/app-src"; mkdir -p "$target/app-src"
(cd "$base/src/main/java" && find . -type f | sed 's|^\./||' | sort |
  grep -vxFf <(sed -E 's/^([^ ]+).*/\1/' "$base/kept-out.txt" | grep -v '^#' | grep .) |
  tar -cf - -T - | tar -xf - -C "$target/app-src")
