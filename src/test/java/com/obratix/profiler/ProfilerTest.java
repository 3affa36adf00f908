package com.obratix.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the plug-in through the stand-in server in a folder of its own under target/, as console
 * lines: the server enables it, hands its listener the events and runs its commands.
 */
class ProfilerTest {
	/**
	 * assertLinesMatch treats an expected line that is not equal as a regex, so this matches a
	 * stamp such as [12/31/99 23:59:59 GMT].
	 */
	private static final String DATE = "\\[\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d GMT\\]";
	private static final Path LIST = Path.of("plugins/profiler/playerlist.txt");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so restoreOut can hand System.out back after each test.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * JUnit makes a new instance per test method by default, so online players and registered
	 * commands start empty each time.
	 */
	private final Server server = new Server();

	@BeforeEach
	void emptyPluginsFolder() throws IOException {
		// listFiles returns null when the folder is missing, and File.delete only removes an empty
		// folder, so the files go first.
		File[] files = new File("plugins/profiler").listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		new File("plugins/profiler").delete();
		// Only plugins/ is recreated, so startup must create plugins/profiler itself.
		Files.createDirectories(Path.of("plugins"));
		// Autoflush makes each println land in the buffer before run reads it.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreOut() {
		System.setOut(stdout);
	}

	private void start() throws Exception {
		server.enable(getClass().getClassLoader());
	}

	/** Runs the console lines and returns what they printed. */
	private List<String> run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		// An empty buffer yields an empty list.
		return out.toString().lines().toList();
	}

	private List<String> profile(String name) throws IOException {
		return Files.readAllLines(Path.of("plugins/profiler/" + name + ".txt"));
	}

	/** The profile's lines after the three that the first join writes. */
	private List<String> events(String name) throws IOException {
		List<String> lines = profile(name);
		// subList throws if the profile has fewer than three lines.
		return lines.subList(3, lines.size());
	}

	@Test
	void startUpCreatesAnEmptyPlayerList() throws Exception {
		start();
		assertEquals(List.of(), Files.readAllLines(LIST));
	}

	@Test
	void startUpLoadsAnExistingPlayerList() throws Exception {
		Files.createDirectories(LIST.getParent());
		Files.writeString(LIST, "Bob\n");
		start();
		run("jail Bob");
		assertLinesMatch(List.of(DATE + " Jailed by Console"), profile("Bob"));
	}

	@Test
	void shutDownWritesThePlayerListBack() throws Exception {
		start();
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3");
		// Deleting the file proves that stop writes the list from memory.
		Files.delete(LIST);
		run("stop");
		assertEquals(List.of("Alice", "Bob"), Files.readAllLines(LIST));
	}

	@Test
	void firstJoinWritesTheProfileAndThePlayerList() throws Exception {
		start();
		run("join Alice 127.0.0.2");
		assertLinesMatch(List.of("Report:", DATE + " First joined server with IP:", "127\\.0\\.0\\.2"), profile("Alice"));
		assertEquals(List.of("Alice"), Files.readAllLines(LIST));
	}

	@Test
	void returnJoinAddsOnlyANewIp() throws Exception {
		start();
		// Only .3 is added; the repeat of .3 and the return to .2 add nothing.
		run("join Alice 127.0.0.2", "join Alice 127.0.0.3", "join Alice 127.0.0.3", "join Alice 127.0.0.2");
		assertEquals(List.of("127.0.0.3"), events("Alice"));
	}

	@Test
	void kickIsRecorded() throws Exception {
		start();
		run("join Alice 127.0.0.2", "kick Alice flying");
		assertLinesMatch(List.of(DATE + " Kicked for: flying"), events("Alice"));
	}

	@Test
	void consoleJailNeedsTheExactName() throws Exception {
		start();
		// Neither the lower-case name nor jailmute adds a line.
		run("join Bob 127.0.0.3", "jail bob", "jailmute Bob", "unjail Bob");
		assertLinesMatch(List.of(DATE + " Jailed by Console", DATE + " Unjailed by Console"), events("Bob"));
	}

	@Test
	void playerJailNeedsPermissionAndTheExactName() throws Exception {
		start();
		// The first /jail comes before op, and Sender.hasPermission returns only the op flag, so
		// it is refused.
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3", "as Alice /jail Bob", "op Alice", "as Alice /jail bob",
				"as Alice /jail Bob", "as Alice /unjail Bob");
		assertLinesMatch(List.of(DATE + " Jailed by Alice", DATE + " Unjailed by Alice"), events("Bob"));
	}

	@Test
	void senderWithoutPermissionGetsNoReply() throws Exception {
		start();
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3");
		// An empty list means no reply at all, not even an error.
		assertEquals(List.of(), run("as Alice /p", "as Alice /p a Bob griefed spawn", "as Alice /p s Bob"));
		assertEquals(List.of(), events("Bob"));
	}

	@Test
	void helpAnswersToEveryName() throws Exception {
		start();
		run("join Alice 127.0.0.2", "op Alice");
		List<String> help = run("as Alice /profiler");
		assertEquals(7, help.size());
		assertEquals("[to Alice] \u00a7b/profiler <h / help>  ::  shows profiler help", help.get(1));
		// dispatch lower-cases the command word, so "/P H" resolves like "/p help".
		for (String typed : List.of("/p", "/p help", "/P H")) {
			assertEquals(help, run("as Alice " + typed));
		}
	}

	@Test
	void addNoteMatchesTheListThenOnlinePlayers() throws Exception {
		start();
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3", "op Alice");
		assertEquals(List.of("[to Alice] note added to Bob's profile"), run("as Alice /p addnote bob griefed spawn"));
		// Both "bob" and "bo" resolve to Bob; the console records as CONSOLE, and each note line
		// ends with a space.
		assertEquals(List.of("note added to Bob's profile"), run("p a bo camps spawn"));
		assertLinesMatch(List.of(DATE + " note \\(Alice\\): griefed spawn ", DATE + " note \\(CONSOLE\\): camps spawn "),
				events("Bob"));
	}

	@Test
	void missingWordsAndUnknownNames() throws Exception {
		start();
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3", "op Alice");
		// A missing note gives the usage line; show without a name is reported as unknown files.
		assertEquals(List.of("[to Alice] Usage: /profiler addnote <player> <note>", "[to Alice] Player's files not found",
				"[to Alice] Player's files not found", "[to Alice] Player's files not found"),
				run("as Alice /p a Bob", "as Alice /p a Carol hi there", "as Alice /p show", "as Alice /p s Carol"));
		assertEquals(List.of(), events("Bob"));
	}

	@Test
	void showSendsEveryLine() throws Exception {
		start();
		run("join Alice 127.0.0.2", "join Bob 127.0.0.3", "op Alice", "kick Bob spam");
		// Each profile line comes back in order, with Alice's prefix.
		assertEquals(profile("Bob").stream().map(line -> "[to Alice] " + line).toList(), run("as Alice /p show BOB"));
	}

	@Test
	void otherWordsAreInvalid() throws Exception {
		start();
		// The console reply has no prefix.
		assertEquals(List.of("invalid command"), run("p notes Bob"));
	}
}
