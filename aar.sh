#!/bin/bash
# Puts the AARs' classes on the class path and links the resources with aapt into the APK that Robolectric loads.
set -e
t=target; rm -rf $t/aar $t/gen; mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=(); pkgs=com.cyberel.fortvpn
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -e '/name="android:lStar"/d' -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S $d/res); pkgs+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk --extra-packages $pkgs
# androidx.core reads this API 31 field, whose attr aapt can't link.
grep -rl ColorStateListItem_lStar $t/gen | xargs sed -i 's/\( *public static \(final \)\?int\) ColorStateListItem_lStar = \(.*\);/&\n\1 ColorStateListItem_android_lStar = \3;/'
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cyberel.fortvpn\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.apk" > $t/test-classes/com/android/tools/test_config.properties
