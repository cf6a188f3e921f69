// Code generator template run by AhsCodeGen (through codegen.CodegenMain) for each bean source.
// Bound: sourceHolder, javaClass, out, ahsCodeGen. For a @Table bean it prints the source with the
// accessors and the fetchByPk it lacks added before the class's closing brace; otherwise it prints
// nothing and the file is left as it is.
import net.java.dev.properties.jdbc.SessionConfiguration
import net.model3.guice.DependencyInjector

// qdox 1.12 gives a fully qualified annotation name written in the source with '$' for '.'.
if( !javaClass.annotations.any { it.type.fullyQualifiedName.replace('$', '.') == 'net.java.dev.properties.annotations.Table' } ) return

def pieces = []
def accessors = ahsCodeGen.generateGettersAndSetters(sourceHolder)
if( accessors ) pieces << accessors

if( !javaClass.methods.any { it.name == 'fetchByPk' } ) {
	def persister = DependencyInjector.getInstance(SessionConfiguration).getPersister(Class.forName(javaClass.fullyQualifiedName))
	def keySig = ahsCodeGen.getKeySig(persister)
	if( keySig ) {
		pieces << "public static ${javaClass.name} fetchByPk(${keySig}) {\n" +
				"    return net.java.dev.properties.jdbc.CurrentSession.get().fetchByPK(${javaClass.name}.class, ${ahsCodeGen.getFetchSig(persister)});\n" +
				"}\n"
	}
}
if( !pieces ) return

// The new members take the indentation of the class's own members.
def text = sourceHolder.sourceFile.getText('UTF-8')
def m = text =~ /(?m)^([ \t]+)(public|protected|private|static|final)\b/
def indent = m.find() ? m.group(1) : '    '
def members = pieces.join('\n').readLines().collect { it ? indent + it.replace('    ', indent) : it }.join('\n')
def end = text.lastIndexOf('}')
out.print(text.substring(0, end).replaceFirst(/\s*$/, '\n\n') + members + '\n' + text.substring(end))
