// Stand-in for the modelling host's API: only what GDSRunner uses.
package mit.cadlab.dome3.objectmodel.dataobject.interfaces;

public interface DomeFile
{
}
