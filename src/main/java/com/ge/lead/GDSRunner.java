/*
 * Runs an external tool as a child process, using inputs set on the public fields, and fills the
 * output fields with its results. execute() either passes a nonzero input exit code and its stream
 * text through unchanged, or builds the process in GDSRunnerSetup and runs it in GDSRunnerRun.
 * Setup resolves the working directory, writes a .gds_work_dir file holding inGDSName and
 * optionally sets DISPLAY; the run feeds comma-separated arguments on stdin and collects both
 * output streams. GDSRunnerTearDown always runs last and copies the directory, display and name
 * inputs to the outputs.
 */
package com.ge.lead;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mit.cadlab.dome3.objectmodel.dataobject.FileData;
import mit.cadlab.dome3.objectmodel.dataobject.interfaces.DomeFile;
import mit.cadlab.dome3.plugin.javajar.JarModelPluginInterface;

import org.omg.CORBA.portable.ApplicationException;

public class GDSRunner implements JarModelPluginInterface
{
	protected boolean debugOn = true;			// The debug output flag
	protected boolean	isLoaded = false;		// The loaded state flag

	// Input Configuration parameters
	public String inLEADTool = "";
	public String inLEADArgs = "";

	public DomeFile inDataFile = null;

	// Input Run Time Params in
	public String inWorkingDir = null;
	public String inRemoteDisplay = null;
	public String inGDSName = "";
	public String inStdOut = "";
	public String inStdErr = "";
	public int inExitCode = 0;

	// Output Parameters
	public DomeFile outDataFile = null;

	// Run Time Params out
	public String outWorkingDir = null;
	public String outRemoteDisplay = null;
	public String outGDSName = "";
	public String outStdOut = null;
	public String outStdErr = null;
	public int outExitCode = 0;

	/**
	 * Default Constructor
	 * 
	 */
	public GDSRunner()
	{
		// set loaded
		isLoaded = true;
	}

	public void execute()
	{
		try
		{
			// Set up a default exit code for unrun input
			outExitCode = -99;

			// Setup and run the process
			if( inExitCode == 0 )
			{
				// Setup must come first, because it may replace a blank inWorkingDir with a
				// default that the process and teardown then use.
				Process pr = GDSRunnerSetup();
				outExitCode = GDSRunnerRun(pr);
			}
			else
			{
				// Get the input exit code and return
				outExitCode = inExitCode;
				outStdErr = inStdErr;
				outStdOut = inStdOut;
			}
			
			// make sure to create!!!
			outDataFile = new FileData();
		} 
		catch (Exception exc)
		{			
			exc.printStackTrace();
			// Only stderr is updated here, so outStdOut keeps its previous value and outDataFile
			// is not recreated.
			outStdErr = inStdErr + exc.toString();
		}
		finally
		{
			// Runs even after an exception, so the outputs still show the working directory that
			// was chosen.
			GDSRunnerTearDown();
	}
	}
	
	/**
	 * Setups up the process to run
	 */
	private Process GDSRunnerSetup() throws IOException, ApplicationException
	{
		// Setup the run process
		DebugOut("In GDSRunnerSetup");
		
		if( CreateWorkingDir() == false )
			throw new ApplicationException("Unable to create working directory" + inWorkingDir, null);
		
		// Splits on single spaces only, so "lead -v" becomes ["lead", "-v"], and an argument
		// containing spaces cannot be passed as one token.
		List<String> cmdArgs = Arrays.asList(inLEADTool.split(" ") );
		
		ProcessBuilder builder = new ProcessBuilder(cmdArgs);
		
		// Relies on CreateWorkingDir having already set inWorkingDir.
		builder.directory(new File(inWorkingDir));

		// Inspect the input data package
		ExtractDataPackage();

		// Write the .gds_work_dir file for this instance
		ConfigureGSet(builder);

		// Set the remote display
		SetRemoteDisplay(builder);

		// Run the environment
		return builder.start();
	}
		
	/**
	 * Sets the DISPLAY environment variable
	 */
	private void SetRemoteDisplay(ProcessBuilder builder)
	{
		if( inRemoteDisplay != null )
		{
			builder.environment().put("DISPLAY", inRemoteDisplay);
		}
	}
	
	private void ExtractDataPackage()
	{
		if( inDataFile != null )
		{
			DebugOut( inDataFile.toString() );
		}		
	}
	
	// Try to create the working dir
	private boolean CreateWorkingDir() throws IOException
	{
		boolean success = true;
		
		if( inWorkingDir == null || inWorkingDir.length() == 0 )
		{
			// Uses the TEMP environment variable if it is set, and otherwise java.io.tmpdir, with
			// GDSRunnerData appended; the result is written back into inWorkingDir.
			inWorkingDir = Objects.requireNonNullElse(System.getenv("TEMP"), System.getProperty("java.io.tmpdir")) + System.getProperty("file.separator") + "GDSRunnerData";
		}
		File wf = new File(inWorkingDir);
		if( wf.exists() == false )
		{
			// If mkdirs returns false, setup throws an ApplicationException.
			success = wf.mkdirs();
		}
						
		return success;
	}
	
	private void ConfigureGSet(ProcessBuilder builder) throws IOException
	{
		String slash = System.getProperty("file.separator");
		
		// Create the .gds_work_dir file in the working directory
		FileWriter outFile = new FileWriter( inWorkingDir + slash + ".gds_work_dir" );

		// Create the output file
		PrintWriter out = new PrintWriter(outFile);

		// Overwrites the file on every run with one line holding the name.
		out.println(inGDSName);

		// Close all files
		out.close();
		outFile.close();

	}
	
	private void GDSRunnerTearDown()
	{
		// Copy inputs to outputs
		outWorkingDir = inWorkingDir;
		outRemoteDisplay = inRemoteDisplay;
		outGDSName = inGDSName;
	}
	
		
	/**
	 * Starts the back end process 
	 */
	private int GDSRunnerRun(Process p) throws InterruptedException, IOException
	{
		DebugOut("In GDSRunnerRun");
		
        // Run the process
        int ret = -99;
        try
        {
    		// Create a stdin object
    		OutputStream out = p.getOutputStream();

        	// Both readers are started before stdin is written and before waitFor, so the child's
        	// output can be read while it runs.
        	StreamGobbler errorGobbler = new StreamGobbler( p.getErrorStream(), "Err:");

            StreamGobbler outputGobbler = new StreamGobbler( p.getInputStream(), "Out:");

            errorGobbler.start();
            outputGobbler.start();
            
    		String endl = "\n";

            // Pass any additional arguments
            for(String arg:inLEADArgs.split(",") )
            {
            	out.write(arg.getBytes());
            	out.write(endl.getBytes());
            	out.flush();
            }
			// Closing stdin marks the end of input for the child.
			out.close();
			DebugOut("Send Args");

            ret = p.waitFor();
			DebugOut("Done Waiting");

			// Captured text is appended to the input text, with each newline turned into <br>.
			outStdOut = inStdOut + outputGobbler.getOutput().replace("\n", "<br>");
			outStdErr = inStdErr + errorGobbler.getOutput().replace("\n", "<br>");

			DebugOut("Cleaned Outs again");
        }
        catch (Exception ex)
        {
        	// Any failure leaves ret at -99 and replaces stderr with the input text plus the
        	// exception.
        	outStdErr = inStdErr + ex.toString();
        }
        finally
        {
        	// Always runs, so the child is destroyed even when the wait fails.
        	p.destroy();
        }

        return ret;
	}
	
	/**
	 * Filter to emit only debug output
	 * @param msg
	 */
	private void DebugOut(String msg)
	{
		// debugOn starts as true, so messages print unless the field is changed.
		if(debugOn)
		{
			// Format the out string!
			String outStr = String.format(this.getClass().toString() + ": %s", msg );
			System.out.println(outStr );
		}
		
	}
	
	public boolean isLoaded()
	{ 
		// Always true once the constructor has run.
		return isLoaded;
	}
}
