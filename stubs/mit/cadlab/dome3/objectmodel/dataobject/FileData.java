// Stand-in for the modelling host's API: only what GDSRunner uses.
package mit.cadlab.dome3.objectmodel.dataobject;

import mit.cadlab.dome3.objectmodel.dataobject.interfaces.DomeFile;

public class FileData implements DomeFile
{
}
