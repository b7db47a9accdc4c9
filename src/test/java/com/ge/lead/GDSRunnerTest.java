/*
 * Tests GDSRunner by writing a small shell script into a temporary folder, pointing inLEADTool at
 * it with sh, and then checking the out fields after execute(). The cases are a normal run,
 * earlier results handed on with no .gds_work_dir written, a tool or working directory that fails,
 * and output larger than a pipe buffer.
 */
package com.ge.lead;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDSRunnerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A plug-in set up as the host does, to run the given shell script
	private GDSRunner runner(String script) throws Exception
	{
		File dir = tmp.newFolder();
		File tool = new File(dir, "tool.sh");
		Files.writeString(tool.toPath(), script);
		GDSRunner r = new GDSRunner();
		r.inLEADTool = "sh " + tool.getPath();
		r.inWorkingDir = dir.getPath();
		return r;
	}

	@Test
	public void runsToolWithArgsDisplayAndWorkDir() throws Exception
	{
		// The script copies stdin, $DISPLAY and the .gds_work_dir file to stdout. The expected
		// text therefore shows a,b arriving as two stdin lines, then the display and the GDS name,
		// all joined by <br> after the earlier inStdOut text.
		GDSRunner r = runner("cat; echo \"$DISPLAY\"; cat .gds_work_dir; echo oops >&2; exit 3\n");
		r.inLEADArgs = "a,b";
		r.inRemoteDisplay = "host:7";
		r.inGDSName = "myGDS";
		r.inStdOut = "before:";
		JarModelPluginInterface plugin = r;
		plugin.execute();
		assertTrue(plugin.isLoaded());
		assertEquals(3, r.outExitCode);
		assertEquals("before:a<br>b<br>host:7<br>myGDS<br>", r.outStdOut);
		assertEquals("oops<br>", r.outStdErr);
		assertEquals(r.inWorkingDir, r.outWorkingDir);
		assertEquals("host:7", r.outRemoteDisplay);
		assertEquals("myGDS", r.outGDSName);
		assertNotNull(r.outDataFile);
	}

	@Test
	public void handsOnEarlierResultsWithoutRunning() throws Exception
	{
		GDSRunner r = runner("exit 0\n");
		r.inExitCode = 5;
		r.inStdOut = "earlier out";
		r.inStdErr = "earlier err";
		r.execute();
		assertEquals(5, r.outExitCode);
		assertEquals("earlier out", r.outStdOut);
		assertEquals("earlier err", r.outStdErr);
		assertFalse(new File(r.inWorkingDir, ".gds_work_dir").exists());
	}

	@Test
	public void reportsToolOrWorkDirThatFails() throws Exception
	{
		GDSRunner r = runner("exit 0\n");
		r.inLEADTool = "/no/such/tool";
		r.execute();
		// -99 marks a run that could not start, and outStdErr is expected to name the exception
		// class.
		assertEquals(-99, r.outExitCode);
		assertTrue(r.outStdErr, r.outStdErr.contains("IOException"));

		r = runner("exit 0\n");
		// A path beneath a plain file cannot be made a directory, so this working directory fails.
		r.inWorkingDir = tmp.newFile().getPath() + "/sub";
		r.execute();
		assertEquals(-99, r.outExitCode);
		assertTrue(r.outStdErr, r.outStdErr.contains("ApplicationException"));
	}

	@Test
	public void collectsOutputLargerThanPipeBuffer() throws Exception
	{
		GDSRunner r = runner("i=0; while [ $i -lt 4000 ]; do echo \"line $i of a large output\"; i=$((i+1)); done\n");
		r.execute();
		assertEquals(0, r.outExitCode);
		// 4000 lines are more than a pipe buffer holds, so this only finishes if the streams are
		// read while the process runs.
		assertEquals(4000, r.outStdOut.split("<br>").length);
		assertTrue(r.outStdOut.endsWith("line 3999 of a large output<br>"));
	}
}
