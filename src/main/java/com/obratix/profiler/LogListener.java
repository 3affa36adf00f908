/*
 * Keeps per-player profile text files under plugins/profiler up to date from server events. On
 * join, a player whose exact name is not in the shared profiler.playerList gets a new profile and
 * is added to that list, which is saved right away. A known player has their current IP appended
 * if it is not yet in the file. Kicks, and jail, jailmute and unjail commands from the console or
 * from players with profiler.canjail, are appended as lines stamped with the time in MM/dd/yy
 * HH:mm:ss GMT through FileStructure.addEvent with rem 0, so no existing lines are dropped.
 */
package com.obratix.profiler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class LogListener implements Listener {
	
	
@EventHandler
public void onPlayerJoin(PlayerJoinEvent event) 
{
	Player player = event.getPlayer();
	// getAddress() returns the socket address, and its inner InetAddress gives the bare textual IP
	// without the port, which is the form stored in the profile.
	InetAddress address = event.getPlayer().getAddress().getAddress();
	String ip = address.getHostAddress();

	if(ip == null){
		ip = "Null IP address detected! Possible hacker?!";
		profiler.log.info("Null Ip detected for player: " + player.getName() + " possible hacker/potential DDOS threat?");
	}
	
	// ArrayList.contains uses equals, so the match is case-sensitive: "steve" and "Steve" count as
	// different players and each gets its own file.
	if(!profiler.playerList.contains(player.getName())) {
		//for a first time login player
		//create players file
		
		profiler.log.info("Player " + player.getName() + " first login. Adding to database." );
		FileStructure.newFile(player.getName(), ip);
		
		profiler.playerList.add(player.getName());
		// The list is written to disk at every first join as well as in onDisable, so
		// playerlist.txt already holds new names before shutdown.
		profiler.save(profiler.playerList);

		}else { 
			//else, existing players to get to here
			//read the players existing ips
			ArrayDeque<String> readin = new ArrayDeque<String>();
			// All profile lines are read. push adds each one at the front, but only contains is
			// used on the deque, so order does not matter. A missing file only prints a stack
			// trace and leaves readin empty, so the IP is then appended and addEvent creates a
			// file holding just that line.
			try {
				// Open the player's profile file
				FileInputStream fstream = new FileInputStream("plugins/profiler/" + player.getName() + ".txt");
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					
					readin.push(strLine);
				}
				//Close the input stream
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			//if the IP isn't currently in their record
			if(!readin.contains(ip)) {
				//add the IP to the users existing file ips
				FileStructure.addEvent(player.getName(), ip, 0);
			}
		}
}

@EventHandler
public void onPlayerKicked(PlayerKickEvent event) 
{
	Player player = event.getPlayer();
	String playerName = player.getName();
	String reason = event.getReason();
	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	Date date = new Date();
	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

	// Kicks are logged without checking playerList, so a name with no profile gets a new file
	// containing only this line.
	FileStructure.addEvent(playerName, "[" + dateFormat.format(date) + " GMT]"+ " Kicked for: " + reason, 0);
}

@EventHandler 
public void serverCommand(ServerCommandEvent event) {
	// Console commands arrive without a leading slash and are split on single spaces. For example,
	// "jail Steve 10" gives ["jail", "Steve", "10"], so name is "Steve". A line is logged only if
	// that exact name is in playerList.
	String cmd = event.getCommand();
	String name;
	String[] allArgs = cmd.split(" ");
	if(allArgs.length > 1) {
		name = allArgs[1];
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		Date date = new Date();
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if(allArgs[0].equalsIgnoreCase("jail") || allArgs[0].equalsIgnoreCase("jailmute")) {
			if(profiler.playerList.contains(name)){
				FileStructure.addEvent(name, "[" + dateFormat.format(date) + " GMT]"+ " Jailed by Console", 0);
			}
		}else if(allArgs[0].equalsIgnoreCase("unjail")) {
			if(profiler.playerList.contains(name))
				FileStructure.addEvent(name, "[" + dateFormat.format(date) + " GMT]"+ " Unjailed by Console", 0);
		} 
	}
	
}

@EventHandler 
public void commandPreprocess(PlayerCommandPreprocessEvent event) {
	// Player messages keep their leading slash, hence the "/jail" comparisons. Logging here does
	// not cancel or change the event, so the command itself still runs.
	String cmd = event.getMessage();
	Player sender = event.getPlayer();
	String[] allArgs = cmd.split(" ");
	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	Date date = new Date();
	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	if(allArgs[0].equalsIgnoreCase("/jail") || allArgs[0].equalsIgnoreCase("/jailmute")) {
		if(sender.hasPermission("profiler.canjail") && allArgs.length > 1) {
			if(profiler.playerList.contains(allArgs[1])) {
				FileStructure.addEvent(allArgs[1], "[" + dateFormat.format(date) + " GMT]"+ " Jailed by " + 
						event.getPlayer().getName(), 0);
			}
		}
	}else if(allArgs[0].equalsIgnoreCase("/unjail")) {
		if(sender.hasPermission("profiler.canjail") && allArgs.length > 1) {
			if(profiler.playerList.contains(allArgs[1])) {
				FileStructure.addEvent(allArgs[1], "[" + dateFormat.format(date) + " GMT]"+ " Unjailed by " + event.getPlayer().getName(), 0);
			}
		}
	}
}

}
