# Makes the resource table (target/res.ap_) and every R class (target/gen) with Debian's aapt,
# and tells Robolectric where they are (test_config.properties).
set -e
cd "$(dirname "$0")"
A=../libs/target/aar
rm -rf target/libres target/gen; mkdir -p target/gen
python3 resfilter.py $A target/libres
S=""; P=""
for d in target/libres/*/; do d=${d%/}; S="$S -S $d/res"; m=$A/$(basename $d)/AndroidManifest.xml; [ -f $m ] && P="$P:$(grep -o 'package="[^"]*"' $m | cut -d'"' -f2)"; done
P="$P:com.rey.material:com.lanteren.xs.android.core.fullfeature:com.lanteren.xs.android.cognitive.library:com.dd.circular.progress.button"
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J target/gen --extra-packages ${P#:} -F target/res.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lanteren.xs.android.core\n' "$PWD/target/res.ap_" "$(cd ..; pwd)/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
python3 rpatch.py target/libres/stripped.txt $(find target/gen -name R.java)
