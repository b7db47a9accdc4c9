// Stand-in for the modelling host's API: only what GDSRunner uses.
package mit.cadlab.dome3.plugin.javajar;

public interface JarModelPluginInterface
{
	public void execute();

	public boolean isLoaded();
}
