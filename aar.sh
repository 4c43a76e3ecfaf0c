#!/bin/sh
# Called by pom.xml with the path of every AAR the build uses. Maven puts no AAR on a class path,
# so each one's classes are unpacked into target/classes; aapt links their resources with the app's
# into target/resources.ap_, which Robolectric reads through test_config.properties, and makes the
# AARs' R classes. The checked-in R.java stays the app's R.
set -e
out=target/aar
rm -rf $out
mkdir -p $out/r target/classes target/test-classes/com/android/tools
res= packages=
for aar; do
    dir=$out/$(basename "$aar" .aar)
    mkdir -p $dir
    (cd $dir && jar xf "$aar")
    (cd target/classes && jar xf "$OLDPWD/$dir/classes.jar")
    if [ -d $dir/res ]; then
        # aapt 1 takes ids only as <item type="id"/>, and no format on the framework's attributes.
        find $dir/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<\/id>/<\/item>/g' \
            -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(grep -om1 'package="[^"]*' $dir/AndroidManifest.xml | cut -c10-)"
    fi
done
packages=${packages#:}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -J $out/r --custom-package ${packages%%:*} --extra-packages $packages -F target/resources.ap_
javac -nowarn -d target/classes $(find $out/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
