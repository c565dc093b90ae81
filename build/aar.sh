# AAR 의 classes 를 target/classes 에 풀고, aapt 로 R 과 리소스 apk 를 만든다
set -e
t=target; mkdir -p $t/aar $t/gen $t/classes/com/android/tools
res=; pkgs=
for a in "$@"; do
  d=$t/aar/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes -x 'META-INF/*'; done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res="$res -S $d/res"; pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages ${pkgs#:} -J $t/gen -F $t/app.apk
cp -r stubs/. $t/gen/
echo "android_resource_apk=$PWD/$t/app.apk" > $t/classes/com/android/tools/test_config.properties
