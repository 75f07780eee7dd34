// Puts every AAR dependency on the class paths (its classes.jar), rewrites the AAPT2-only
// syntax in its res/ that aapt1 rejects, and hands exec-maven-plugin the aapt arguments.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def out = new File(project.build.directory, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(out, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        def zip = new ZipFile(artifact.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def target = new File(dir, entry.name)
            target.parentFile.mkdirs()
            target.bytes = zip.getInputStream(entry).bytes
        }
        zip.close()
        def res = new File(dir, 'res')
        if (res.exists()) {
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
                    .replaceAll(/<attr format="[^"]*" (name="android:)/, '<attr $1')
                if (!f.parentFile.name.startsWith('values')) fixed = fixed.replace('="@id/', '="@+id/')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    artifact.file = classes
    artifact.artifactHandler = jarHandler
    if (artifact.scope in ['compile', 'runtime'] && new File(dir, 'res').exists()) {
        resDirs << new File(dir, 'res').path
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        // R is made only for the packages whose classes read their own R.
        def ref = pkg.replace('.', '/') + '/R$'
        def zip = new ZipFile(classes)
        def uses = zip.entries().any { e -> !e.directory && new String(zip.getInputStream(e).bytes, 'ISO-8859-1').contains(ref) }
        zip.close()
        if (uses) packages << pkg
    }
}

def args = ['package', '-f', '-m', '--auto-add-overlay',
            '-M', 'src/main/AndroidManifest.xml',
            '-I', project.properties['framework.res'],
            '-S', 'src/main/res'] +
        resDirs.collectMany { ['-S', it] } +
        ['-J', "${project.build.directory}/generated-sources/r",
         '-F', "${project.build.directory}/resources.ap_",
         '--extra-packages', packages.unique().join(':')]
new File(project.build.directory, 'generated-sources/r').mkdirs()
project.properties['aapt.args'] = args.join(' ')
