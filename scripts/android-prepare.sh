#!/usr/bin/env bash
# Run by exec-maven-plugin in the generate-sources phase (see pom.xml).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test} and puts
#     the classes of main AARs into target/classes, of test-only AARs into target/test-classes
#  2. aapt (Debian's aapt 1): app res + every main AAR's res -> R.java for the app package and
#     for each library package (same ids), and target/resources.ap_ (binary resources)
#  3. writes com/android/tools/test_config.properties for Robolectric
#  4. stages src/main/java into target/staged-src/java, less the paths in $4 (pom's build.excludes)
set -euo pipefail
basedir=$1; target=$2; framework=$3; excludes=${4:-}

staged="$target/staged-src/java"
rm -rf "$staged"; mkdir -p "$staged"
cp -r "$basedir/src/main/java/." "$staged/"
for path in $excludes; do
  case "$path" in *..*|/*) echo "bad exclude: $path" >&2; exit 1;; esac
  rm -rf "${staged:?}/$path"
done

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

# Resource folders are written for aapt2; aapt 1 needs these rewrites (same meaning):
#   <id name="x"/>                           -> <item type="id" name="x"/>
#   <attr format="float" name="android:y"/>  -> <attr name="android:y"/>   (in declare-styleable)
#   "@id/z" before the "@+id/z" that declares it (forward reference)  -> "@+id/z"
aapt1_compat() { # $1 = a res folder
  [ -d "$1" ] || return 0
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
}

# $1 = folder holding *.aar, $2 = class output folder
unpack_aars() {
  mkdir -p "$2"
  for file in "$1"/*.aar; do
    [ -f "$file" ] || continue
    dir="${file%.aar}"
    if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$file" -d "$dir"
      aapt1_compat "$dir/res"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$2"
    done
  done
}
unpack_aars "$target/aar/main" "$target/classes"
unpack_aars "$target/aar/test" "$target/test-classes"

# The app's own res, staged: aapt 1 knows no res/navigation, so graphs go to res/xml
# (@navigation/x -> @xml/x) and R gets a 'navigation' class with the same ids afterwards.
stage="$target/aapt/app-res"
rm -rf "$stage"; mkdir -p "$(dirname "$stage")"
if [ -d "$basedir/src/main/res" ]; then cp -r "$basedir/src/main/res" "$stage"; else mkdir -p "$stage"; fi
nav_names=()
for navdir in "$stage"/navigation*; do
  [ -d "$navdir" ] || continue
  xmldir="$stage/xml${navdir#"$stage"/navigation}"; mkdir -p "$xmldir"
  for f in "$navdir"/*.xml; do nav_names+=("$(basename "$f" .xml)"); mv "$f" "$xmldir/"; done
  rmdir "$navdir"
done
if [ ${#nav_names[@]} -gt 0 ]; then
  find "$stage" -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{\@navigation/}{\@xml/}g'
fi
aapt1_compat "$stage"

# library packages (from each AAR's manifest) get their own R class with the same ids;
# an AAR whose R.txt is present but empty has no R class to feed, so it is skipped
packages=()
res_dirs=()
for aar in "$target"/aar/main/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && { [ ! -f "$aar/R.txt" ] || [ -s "$aar/R.txt" ]; }; then packages+=("$pkg"); fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_dirs+=(-S "$aar/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$stage" "${res_dirs[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"

if [ ${#nav_names[@]} -gt 0 ]; then
  NAV_NAMES="${nav_names[*]}" find "$gen" -name R.java -exec perl -0pi -e '
    my %nav = map { $_ => 1 } split / /, $ENV{NAV_NAMES};
    if (/public static final class xml \{(.*?)\n    \}/s) {
      my $body = join "", grep { /int (\w+)=/ && $nav{$1} } split /(?<=\n)/, $1;
      s/\n\}\s*\z/\n    public static final class navigation {$body\n    }\n}\n/s;
    }' {} +
fi

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$basedir/src/main/AndroidManifest.xml" | head -n1)

# BuildConfig (the Android Gradle plugin writes it; aapt does not): a debug build
version_code=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$basedir/src/main/AndroidManifest.xml" | head -n1)
version_name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$basedir/src/main/AndroidManifest.xml" | head -n1)
bc_dir="$gen/${app_pkg//.//}"; mkdir -p "$bc_dir"
cat > "$bc_dir/BuildConfig.java" <<JAVA
/** Generated by scripts/android-prepare.sh. */
package $app_pkg;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$app_pkg";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${version_code:-1};
  public static final String VERSION_NAME = "${version_name:-1.0}";
}
JAVA

cfg="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_custom_package=$app_pkg
PROPS
if [ -d "$basedir/src/main/assets" ]; then echo "android_merged_assets=$basedir/src/main/assets" >> "$cfg/test_config.properties"; fi
echo "android-prepare: R.java for $app_pkg and ${#packages[@]} library packages in $gen, resources in $target/resources.ap_"
