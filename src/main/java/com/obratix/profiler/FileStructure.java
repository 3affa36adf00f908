package com.obratix.profiler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each player's profile lives in plugins/profiler/<name>.txt, one entry per line.
 */
public class FileStructure {
	/**
	 * Overwrites any existing profile. The IP goes on a line by itself because the join handler
	 * compares whole lines against it.
	 */
	public static void newFile(String playerName, String ip){
		try {
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			Date date = new Date();
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			//create profile
			FileWriter reportFile = new FileWriter("plugins/profiler/"+ playerName + ".txt");
			PrintWriter reportout = new PrintWriter(reportFile);
			reportout.println("Report:");
			reportout.println("[" + dateFormat.format(date) + " GMT]" + " First joined server with IP:");
			reportout.println(ip);
			reportout.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void addEvent(String playerName, String lineToAdd, int rem){
		ArrayList<String> origFile = new ArrayList<String>();
		
			try {
				  // Open the player's profile file
				  FileInputStream fstream = new FileInputStream("plugins/profiler/"+ playerName + ".txt");
				  // Get the object of DataInputStream
				  DataInputStream in = new DataInputStream(fstream);
				  BufferedReader br = new BufferedReader(new InputStreamReader(in));
				  String strLine;
				  //Read File Line By Line
				  while ((strLine = br.readLine()) != null)   {
					  origFile.add(strLine);
				  }
				  //Close the input stream
				  in.close();
				  } catch (Exception e){
				  		//Catch exception if any
					  System.err.println("Error: " + e.getMessage());
				  }
		
			try {
				// writes original file and the line to be appended to the new file.
				FileWriter outFile = new FileWriter("plugins/profiler/"+ playerName + ".txt");
				PrintWriter out = new PrintWriter(outFile);
				
				// Write the original lines, leaving out the last 'rem' of them
					for(int i = 0; i < origFile.size() - rem; i++){
						out.println(origFile.get(i));
					}
					
					// A null line turns the call into a pure trim.
					if(lineToAdd != null){
					out.println(lineToAdd);
					}
				
				//Close the output stream
					out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		
	}
}
