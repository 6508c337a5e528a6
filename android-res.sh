#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path) and runs Debian's
# aapt to make R for the app and for every library from src/main/res and the libraries' res.
set -e -o pipefail
x=target/aar/x; gen=target/generated-sources/r
rm -rf $x $gen; mkdir -p $x $gen target/classes target/test-classes
res=(); pkgs=()
for scope in main test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  for a in target/aar/$scope/*.aar; do
    [ -e "$a" ] && ! { [ $scope = test ] && [ -e target/aar/main/${a##*/} ]; } || continue
    d=$x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d $out; done
    [ $scope = test ] && continue
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# ids that a layout names before its @+id declaration, declared up front
mkdir -p $x/ids/values; { echo '<resources>'; grep -rhoE '"@id/[A-Za-z0-9_]+' $x/*/res/layout* | sort -u | sed -E 's#"@id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $x/ids/values/ids.xml
res+=(-S $x/ids)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J $gen -F target/resources.ap_
