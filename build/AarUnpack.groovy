// Run by gmavenplus at generate-sources (bound variables: project, log).
// 1. Unpacks every resolved AAR into target/aar/{main|test}/<g>.<a>-<v>/, points the artifact at its classes.jar so
//    Maven puts it on the class path, and rewrites what aapt v1 cannot read in its res/ (see build-facts).
// 2. Sets aar.res.args (-S dirs) and aar.packages (the AAR packages whose R classes some AAR class references).
// 3. Copies the sources that are in the build (src/main/java and stubs/java, less build/excluded-sources.txt)
//    into target/sources, the one source root that kotlinc and javac compile.
// 4. Writes target/classpath.txt (the compile class path) for quick javac checks.
import java.util.zip.ZipFile
import java.nio.file.*

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def keep = [] as Set
def resArgs = []
def pkgs = [:]
def jars = []

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> zf.getInputStream(e).withCloseable { os << it } }
        }
    }
}

def rewriteRes = { File resDir ->
    if (!resDir.exists()) return
    resDir.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8')
        def o = t
        def inValues = f.parentFile.name.startsWith('values')
        if (inValues) {
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            t = t.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
            t = t.replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
            t = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr format="float" name="android_lStar"/>')
        } else {
            t = t.replace('"@id/', '"@+id/')
        }
        if (t != o) f.setText(t, 'UTF-8')
    }
}

project.artifacts.each { a ->
    if (a.type != 'aar') { if (a.file && a.scope != 'test') jars << a.file; return }
    def scope = (a.scope == 'test') ? 'test' : 'main'
    def dir = new File(aarRoot, "${scope}/${a.groupId}.${a.artifactId}-${a.version}")
    keep << dir.canonicalPath
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        rewriteRes(new File(dir, 'res'))
        stamp.text = 'ok'
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        // an AAR without classes: give Maven an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler.addedToClasspath = true
    if (scope == 'main') {
        jars << classes
        def res = new File(dir, 'res')
        if (res.exists() && res.list().length > 0) resArgs << "-S ${res.path}"
        def man = new File(dir, 'AndroidManifest.xml')
        if (man.exists()) {
            def m = (man.text =~ /package="([^"]+)"/)
            if (m.find()) pkgs[m.group(1)] = classes
        }
    }
}
// drop dirs of versions no longer resolved
['main', 'test'].each { s ->
    def d = new File(aarRoot, s)
    d.listFiles()?.each { if (!(it.canonicalPath in keep)) it.deleteDir() }
}

// which AAR packages' R classes are referenced by AAR classes
def referenced = [] as Set
def needles = pkgs.keySet().collectEntries { [(it), it.replace('.', '/') + '/R$'] }
pkgs.values().each { File jar ->
    if (jar.length() == 0) return
    new ZipFile(jar).withCloseable { zf ->
        zf.entries().findAll { it.name.endsWith('.class') }.each { e ->
            String s = new String(zf.getInputStream(e).bytes, 'ISO-8859-1')
            needles.each { p, n -> if (!(p in referenced) && s.indexOf(n) >= 0) referenced << p }
        }
    }
}
project.properties.setProperty('aar.res.args', resArgs.join(' '))
project.properties.setProperty('aar.packages', referenced.sort().join(':'))
log.info("AARs: ${keep.size()}, res dirs: ${resArgs.size()}, R packages: ${referenced.size()}")

// sources in the build
def excluded = [] as Set
def exFile = new File(base, 'build/excluded-sources.txt')
if (exFile.exists()) exFile.eachLine { l -> l = l.trim(); if (l && !l.startsWith('#')) excluded << l }
def srcOut = new File(target, 'sources')
srcOut.deleteDir(); srcOut.mkdirs()
int n = 0
[new File(base, 'src/main/java'), new File(base, 'stubs/java')].each { root ->
    if (!root.exists()) return
    root.eachFileRecurse { f ->
        if (!f.isFile() || !(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
        def rel = root.toPath().relativize(f.toPath()).toString()
        def relFromBase = base.toPath().relativize(f.toPath()).toString()
        if (excluded.contains(relFromBase)) return
        def out = new File(srcOut, rel)
        out.parentFile.mkdirs()
        Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
        n++
    }
}
log.info("sources in the build: ${n}, excluded: ${excluded.size()}")

def androidAll = project.artifacts.find { it.artifactId == 'android-all' }
def cp = ([androidAll?.file] + jars).findAll { it != null }.collect { it.path }.unique()
target.mkdirs()
new File(target, 'classpath.txt').text = cp.join(File.pathSeparator)
