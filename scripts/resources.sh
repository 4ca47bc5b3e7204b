#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources kept
# aside), then runs Debian's aapt over the app's and the AARs' resources: it writes R for every
# package in which the code names R, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -q -o "../../$d/classes.jar" -x 'META-INF/*')
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -q -o "../../$j" -x 'META-INF/*'); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 rejects <id name="x"/> in values files
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the packages in which the code names R besides com.emc.activity
pkgs+=(com.emc com.emc.smartphone com.emc.appauth com.emc.util com.emc.webservice app app.language app.support
       app.ui app.update video.player.common com.google.firebase com.garvirio.corelib)
extra=$(IFS=:; echo "${pkgs[*]}")
# the assets, with the article pages' jQuery (webfile/jquery.txt) taken from the org.webjars:jquery jar
rm -rf $t/assets; cp -r src/main/assets $t/assets
cp $t/webjars/META-INF/resources/webjars/jquery/*/jquery.min.js $t/assets/webfile/jquery.txt
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
# The pom's exclude of the placeholder src/main/java/com/emc/activity/R.java matches this root's R too:
# move the app's R out of that path so that javac compiles it (and not the placeholder found on -sourcepath).
mkdir -p $t/generated-sources/r/com/emc/activity/generated
mv $t/generated-sources/r/com/emc/activity/R.java $t/generated-sources/r/com/emc/activity/generated/R.java
