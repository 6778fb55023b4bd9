#!/usr/bin/env bash
# Does what Android's build would for this Maven build: unpacks the AARs onto the class path, makes R
# with Debian's aapt (and the resource APK that Robolectric loads), and writes BuildConfig.
# Usage: android.sh FLAVOR AD_SERVER_URL (run by Maven in generate-sources, from the project root).
set -euo pipefail
flavor=$1 adServerUrl=$2
gen=target/generated-sources/android
rm -rf target/aar "$gen" && mkdir -p target/aar "$gen" target/classes target/test-classes
res=(-S src/main/res) packages=()
unpack() { # aar, class folder
    local dir=target/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = target/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads only the older forms of these
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
}
main=($(tr : " " < target/aars.txt))
for aar in "${main[@]}"; do unpack "$aar" target/classes; done
for aar in $(tr : " " < target/test-aars.txt); do [[ " ${main[*]} " == *" $aar "* ]] || unpack "$aar" target/test-classes; done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F target/resources.ap_

cat > "$gen/com/ea/recipesoffline/BuildConfig.java" <<JAVA
/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.ea.recipesoffline;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ea.recipesoffline";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "$flavor";
  // Field from product flavor: the ad server's base URL
  public static final String AD_SERVER_URL = "$adServerUrl";
}
JAVA
javac -nowarn -d target/classes $(find "$gen" -name '*.java')
