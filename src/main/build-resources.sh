#!/bin/bash
# Run by Maven: unpacks the AARs in target/aar, compiles the resources with Debian's aapt (pinning the numbers of
# R.java, the app's R, for the resources that exist) and writes Robolectric's test config.
set -e
cd "$(dirname "$0")/../.."
t=$PWD/target res=src/main/res fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/lstar/res/values $t/public/values $t/r
S=() P=()
for aar in $t/aar/*.aar $t/aar/test/*.aar; do
    d=${aar%.aar} out=$t/classes
    [[ $aar == */test/* ]] && out=$t/test-classes
    rm -rf $d && unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $out; done
    if [ -d $d/res ]; then
        # aapt1 doesn't know aapt2's <id name="x"/>.
        find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        S+=(-S $d/res) P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
done

# android:lStar (API 31) is missing from Debian's framework-res.apk: a tiny package declares it.
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > $t/lstar/res/values/attrs.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -I $fw -F $t/lstar.apk

{
    echo '<resources>'
    while read -r line; do
        if [[ $line =~ class\ ([a-z]+) ]]; then
            type=${BASH_REMATCH[1]}
        elif [[ $line =~ int\ ([A-Za-z_]+)\ =\ (0x[0-9a-f]+) ]]; then
            name=${BASH_REMATCH[1]}
            case $type in
                id) echo "<item type=\"id\" name=\"$name\"/>" ;;
                style) name=${name//_/.}; grep -qs "name=\"$name\"" $res/values/*.xml || continue ;;
                color|string) grep -qs "name=\"$name\"" $res/values/*.xml || continue ;;
                *) ls $res/$type*/$name.* > /dev/null 2>&1 || continue ;;
            esac
            echo "<public type=\"$type\" name=\"$name\" id=\"${BASH_REMATCH[2]}\"/>"
        fi
    done < src/main/java/pe/evretix/evretix/R.java
    echo '</resources>'
} > $t/public/values/public.xml

extra=$(IFS=:; echo "${P[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/public -S $res "${S[@]}" \
    -I $fw -I $t/lstar.apk -F $t/resources.ap_ -J $t/r --custom-package ${P[0]} --extra-packages $extra
javac -nowarn -d $t/classes $(find $t/r -name R.java)

cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=pe.evretix.evretix
CONFIG
