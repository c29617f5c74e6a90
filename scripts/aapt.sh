#!/bin/sh
# Makes R.java for the app and for every library package (so library code finds its own R), and the
# resource APK Robolectric reads. Usage: aapt.sh <project dir> <target dir> <framework-res.apk>
set -e
root=$1; out=$2; framework=$3
list=$root/libs/target/aar-res/list.txt
tab=$(printf '\t')
libs=""; packages=""
while IFS="$tab" read -r dir package; do
  libs="$libs -S $dir"; packages="$packages:$package"
done < "$list"
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
assets=""; [ -d "$root/src/main/assets" ] && assets="-A $root/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" $libs $assets -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "${packages#:}" -F "$out/resources.ap_"
# Debian's framework-res has no android:lStar, so no R has ColorStateListItem_android_lStar, which the
# compiled androidx.core reads: give it the index of the library's own lStar attribute.
for r in $(grep -rl 'int ColorStateListItem_lStar' "$out/generated-sources/r"); do
  grep -q 'ColorStateListItem_android_lStar' "$r" ||
    sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$r"
done
