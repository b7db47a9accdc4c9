/*
 * Runs the GDSRunner plug-in from the command line: each name=value argument sets the public field
 * of that name by reflection, then execute() runs once, and every public field whose name starts
 * with out is printed.
 */
import java.lang.reflect.Field;

import com.ge.lead.GDSRunner;

import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

/**
 * Does the host's part: sets the plug-in's in... fields from name=value arguments,
 * calls execute() and prints each out... field
 */
public class RunGDSRunner
{
	public static void main(String[] args) throws Exception
	{
		JarModelPluginInterface plugin = new GDSRunner();

		for(String arg:args)
		{
			// An argument with no = gives -1 here, and the substring call then throws.
			int eq = arg.indexOf('=');
			Field f = plugin.getClass().getField(arg.substring(0, eq));
			String value = arg.substring(eq + 1);
			if( f.getType() == int.class )
				f.setInt(plugin, Integer.parseInt(value));
			else
				f.set(plugin, value);
		}

		plugin.execute();

		for(Field f:plugin.getClass().getFields())
		{
			if( f.getName().startsWith("out") )
				System.out.println(f.getName() + " = " + f.get(plugin));
		}
	}
}
