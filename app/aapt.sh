#!/usr/bin/env bash
# Makes R (for the app, the framework and each support library) and target/resources.ap_ with
# Debian's aapt, the debug build's target/resources-debug.ap_ beside it, and tells Robolectric
# where the resources (of the build type $1: release, or debug), manifest and assets are.
set -e
cd "$(dirname "$0")"
main=$(cd ../src/main && pwd)
mkdir -p target/generated-sources/r target/classes/com/android/tools
res=(); pkgs=com.belronor.android.framework
for d in ../aars/target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
pack() { aapt package -f --auto-add-overlay -M "$main/AndroidManifest.xml" "$@" \
  -S "$main/res" "${res[@]}" -A "$main/assets" --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk; }
pack -m -J target/generated-sources/r -F target/resources.ap_
# The debug build's package: ../src/debug/res goes first, so its values win over the main ones.
pack -S ../src/debug/res -F target/resources-debug.ap_
apk=target/resources.ap_; [ "$1" = debug ] && apk=target/resources-debug.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.sydania.news\n' \
  "$PWD/$apk" "$main/AndroidManifest.xml" "$main/assets" > target/classes/com/android/tools/test_config.properties
