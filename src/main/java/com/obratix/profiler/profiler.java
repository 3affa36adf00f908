/*
 * Runs as the server plugin that owns the static playerList and logger that LogListener relies on.
 * On enable it logs its start, registers the listener, makes sure plugins/profiler and an empty
 * playerlist.txt exist, and then loads the list from that file. save rewrites the file one name
 * per line, both from LogListener at first joins and on disable. onCommand serves /profiler or /p
 * with help, addnote and show. Names typed by users are resolved through MatchPlayer before they
 * are checked against playerList.
 */
package com.obratix.profiler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class profiler extends JavaPlugin{
public static ArrayList<String> playerList = new ArrayList<String>();
public static Logger log;
		
		public void onEnable() 
		{
			log = this.getLogger();
			
			//register the log listener to catch and record kick events, jail, ip's etc. 
			this.getServer().getPluginManager().registerEvents(new LogListener() ,this);

			// playerList is set when it is declared and only ever reassigned from load(), which
			// never returns null, so this message is logged on every enable.
			if (playerList != null) {
				log.info("Profiler successfully loaded!");
			}
			
			//create the directory if it doesn't exist
			File checkFile = new File("plugins/profiler");
			boolean exists = checkFile.exists();
			
			if(!exists){
				log.info("players folder not found, creating new folder");
				//create the directory
				try{
					// mkdir creates only the last path element, so it returns false if the parent
					// plugins directory is missing or creation fails.
					if(checkFile.mkdir()){
					    log.info("Directory created");
					} else {
					    log.info("ERROR: Directory creation failed");
					}
				    
				}catch(Exception e){
				    e.printStackTrace();
				}
				
			}else{
				log.info("players folder found continuing with startup.");
			}
			
			
			//check if player list exists
			try {
				File check2 = new File("plugins/profiler/playerlist.txt");
				// Opening a FileWriter creates the file, and closing it at once leaves it empty,
				// so the load below yields an empty list. The load must come after this step,
				// because load() returns an empty list when the file cannot be read.
				if(!check2.exists()){
					log.info("playerlist.txt not found, creating new file");
					FileWriter playerFile = new FileWriter("plugins/profiler/playerlist.txt");
					PrintWriter playerout = new PrintWriter(playerFile);
					playerout.close();
					log.info("playerlist.txt created");
					log.info("file loaded");
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			//load playerlist to memory
			playerList = load();
			log.info("playerlist.txt loaded");

		}
		public void onDisable() 
		{
			save(playerList);
			log.info("Profiler successfully shut down");

		}
	    /**
	     * Truncates playerlist.txt and writes each name on its own line in list order, the same
	     * format load() reads back.
	     */
	    public static void save(ArrayList<String> players) {
	    		//writes the player list to playerlist.txt
	    	 try {
				FileWriter playerFile = new FileWriter("plugins/profiler/playerlist.txt");
				PrintWriter playerout = new PrintWriter(playerFile);
				for(int i = 0; i < players.size(); i++){
				playerout.println(players.get(i));
				}
				playerout.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    //loads in the contents of playerlist.txt into an arraylist for easy manipulation
		public ArrayList<String> load() { 
			// Returns one entry per line of playerlist.txt. Any IOException prints a stack trace
			// and gives a fresh empty list.
			ArrayList<String> origFile = new ArrayList<String>();
			
			try {
				// Open the player list file
				FileInputStream fstream = new FileInputStream("plugins/profiler/playerlist.txt");
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				while ((strLine = br.readLine()) != null)   {
					origFile.add(strLine);
				}
				//Close the input stream
				in.close();
				return origFile;
			} catch (IOException e) {
					e.printStackTrace();
				}
			return new ArrayList<String>();
		}
		
		/**
		 * Every path returns true, so a sender without the needed permission for a subcommand gets
		 * no reply at all.
		 */
		public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
			if (cmd.getName().equalsIgnoreCase("profiler") || cmd.getName().equalsIgnoreCase("p")){ // If the player typed /profiler or /p then do the following...
				if(args.length < 1 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h") ){
					if(sender.hasPermission("profiler.help")){
								sender.sendMessage(ChatColor.AQUA + "--------------------" + ChatColor.RED + "[PROFILER]" + ChatColor.AQUA + "---------------------");
								sender.sendMessage(ChatColor.AQUA + "/profiler <h / help>  ::  shows profiler help");
								sender.sendMessage(ChatColor.AQUA + "/profiler <addnote / a> <player> <note> :: adds a note to");
								sender.sendMessage(ChatColor.AQUA + "        a player");
								sender.sendMessage(ChatColor.AQUA + "/profiler show <player> <report/ips> :: shows a players profile");
								sender.sendMessage(ChatColor.AQUA + "/p is a universal shorcut for /profiler");
								sender.sendMessage(ChatColor.AQUA + "--------------------------------------------------");
								return true;
						}
				}
				else if(args[0].equalsIgnoreCase("addnote") || args[0].equalsIgnoreCase("a")){
					if(sender.hasPermission("profiler.note")){
						if(args.length< 3) {
							sender.sendMessage("Usage: /profiler addnote <player> <note>");
							return true;
						} else {
							// MatchPlayer returns null when nothing matches. contains(null) is
							// false, so that case falls through to "Player's files not found".
							if(playerList.contains(MatchPlayer(args[1]))) {
								String name = MatchPlayer(args[1]);
								//collect all the additional information in args
								StringBuilder sb = new StringBuilder();
								// Joins every word after the name with a trailing space. For
								// example, "/p a Steve was rude" gives "was rude ".
								for(int i = 2; i < args.length; i++) {
								    sb.append(args[i]).append(' ');
								}

								DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
								Date date = new Date();
								dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
								
								// Entries look like "[time GMT] note (sender): text", where sender
								// is the command sender's name, so console notes carry the
								// console's name.
								FileStructure.addEvent(name,"[" + dateFormat.format(date) + " GMT] " + "note (" + sender.getName() +
										"): " + sb.toString(), 0);
								sender.sendMessage("note added to " + name + "'s profile");
								return true;
							} else {
								sender.sendMessage("Player's files not found");
							}
						}
					} 
				} else if(args[0].equalsIgnoreCase("show") || args[0].equalsIgnoreCase("s")){
					if(sender.hasPermission("profiler.show")) {
						if(args.length > 1 && playerList.contains(MatchPlayer(args[1]))) {
							String name = MatchPlayer(args[1]);
					
							try {
								// Open the player's profile file
								FileInputStream fstream = new FileInputStream("plugins/profiler/" + name + ".txt");
								// Get the object of DataInputStream
								DataInputStream in = new DataInputStream(fstream);
								BufferedReader br = new BufferedReader(new InputStreamReader(in));
								String strLine;
								//Read File Line By Line
								while ((strLine = br.readLine()) != null) {
									sender.sendMessage(strLine);
								}
								//Close the input stream
								in.close();
								return true;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							return true;
							}
							else {
								sender.sendMessage("Player's files not found");
							}
						
					}
				}
				else {
					sender.sendMessage("invalid command");
				}
			}	
			return true;
		}
		/**
		 * Known profile names come first, matched case-insensitively, so offline players can be
		 * found. Only if none match is the server's online-player lookup used, taking its first
		 * result. For example, "steve" with "Steve" in playerList returns "Steve".
		 */
		public String MatchPlayer(String player) {
			List<Player> players = getServer().matchPlayer(player);
			
			if(matchCase(playerList, player) != null) {
				return matchCase(playerList, player);
			}
			
			if(players.isEmpty()) {
				return null;
			}else{
				
				
				return players.get(0).getName();
			
			}
		}
		/**
		 * Linear scan that returns the stored spelling of the first case-insensitive match, or
		 * null when there is none.
		 */
		public String matchCase(ArrayList<String> list, String string) {
			for(int i =0; i < list.size(); i++) {
				if(string.equalsIgnoreCase(list.get(i))) {
					return list.get(i);
				}
			}
			return null;
		} 
}
