/*
 * Drains one child-process stream on its own thread, so the process is not held up on a full pipe.
 * run() echoes each line behind the prefix to standard output and appends it to a buffer.
 * getOutput() joins the thread before reading that buffer.
 */
package com.ge.lead;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream to its end on its own thread, echoing and keeping each line
 */
public class StreamGobbler extends Thread
{
	private InputStream is;						// The stream to read
	private String type;						// The echo prefix, e.g. "Out:"
	private StringBuffer output = new StringBuffer();	// The text read so far

	public StreamGobbler(InputStream is, String type)
	{
		this.is = is;
		this.type = type;
	}

	public void run()
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while( (line = br.readLine()) != null )
			{
				System.out.println(type + line);
				// Every line is kept with a \n after it, whatever line ending the stream used.
				output.append(line).append("\n");
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the whole output, once the stream has been read to its end
	 */
	public String getOutput() throws InterruptedException
	{
		join();
		return output.toString();
	}
}
