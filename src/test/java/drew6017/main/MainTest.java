/*
 * Runs the plug-in inside the console Server stub, rooted in a fresh temporary folder, and checks
 * what it prints and the JSON files it writes. Before each test, standard output is redirected
 * into a buffer, the server is built (which enables the plug-in), and Alice joins, is made
 * operator and Bob joins. run feeds console lines and returns only their output; file reads a file
 * from the plug-in's System folder. Player messages print with a "[name] " prefix, so assertions
 * can tell who received each line.
 */
package drew6017.main;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PrintStream console = System.out;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private String joins;
	/**
	 * Start of a line sent to Alice, followed by the plug-in's prefix.
	 */
	private String tag = "[Alice] " + Main.prefix;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new Server(folder.getRoot());
		// Alice joins before she is made operator, so she is the 1st joiner with an ordinary join
		// and Bob is the 2nd.
		joins = run("join Alice", "op Alice", "join Bob");
	}

	@After
	public void end() {
		System.setOut(console);
	}

	private String run(String... lines) throws Exception {
		// Clears earlier output so the result holds only what these lines printed.
		out.reset();
		for(String line : lines)
			server.line(line);
		return out.toString("UTF-8");
	}

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/XChat/Players/System/" + name).toPath()), "UTF-8");
	}

	@Test
	public void enableWritesFilesAndKeepsTheCounter() throws Exception {
		assertEquals("{\"default\":\"on\"}", file("ToggleCounter.json"));
		// Enabling again over the same folder must keep the stored count of 2 (Alice and Bob) and
		// not reset it.
		new Server(folder.getRoot());
		assertEquals("{\"counter\":\"2\"}", file("playerCount.json"));
	}

	@Test
	public void customNameHeadsChat() throws Exception {
		// "&cA l" comes back as "§cAl": the & code becomes § and the space is dropped.
		assertTrue(run("Alice: /setCustomName &cA l").contains(tag + "§6You set your custom name to§r §cAl\n"));
		assertTrue(run("Alice: hi").contains("[Bob] §cAl: hi\n"));
		int fds = new File("/proc/self/fd").list().length;
		run("Alice: a", "Alice: b", "Alice: c", "Alice: d");
		assertEquals(fds, new File("/proc/self/fd").list().length);
		assertTrue(run("Bob: hi").contains("[Bob] §7Bob: hi\n"));
	}

	@Test
	public void setCounter() throws Exception {
		assertTrue(run("Alice: /setcounter off").contains(tag + "§6The plugin will no longer keep count"));
		assertEquals("{\"default\":\"off\"}", file("ToggleCounter.json"));
		assertTrue(run("Alice: /setcounter ON").contains(tag + "§6The plugin will now keep count"));
		// endsWith requires the last two printed lines to be the error, for both an unknown word
		// and a missing argument.
		assertTrue(run("Alice: /setcounter maybe", "Alice: /setcounter").endsWith(tag + "§cIncorrect use of command!\n" + tag + "§cIncorrect use of command!\n"));
		assertTrue(run("Bob: /setcounter off").contains("[Bob] " + Main.prefix + "§cYou do not have access to that command!"));
		assertEquals("{\"default\":\"on\"}", file("ToggleCounter.json"));
	}

	@Test
	public void setServerName() throws Exception {
		assertTrue(run("Bob: /setservername Nope").contains("[Bob] " + Main.prefix + "§cYou do not have access"));
		// The console sends the command directly and holds every permission; its replies print
		// without a name prefix.
		assertTrue(run("/setservername &aCraft Land").contains("§6You set the servers name to §r§aCraftLand\n"));
		assertTrue(run("join Carl").contains("§6You are the 3rd person to join §aCraftLand!"));
	}

	@Test
	public void joinCountsNewPlayers() throws Exception {
		assertTrue(joins.contains(tag + "§6You are the 1st person to join "));
		assertTrue(joins.contains("[Bob] " + Main.prefix + "§6You are the 2nd person"));
		joins = run("join Carl", "join Dan");
		assertTrue(joins.contains("[Carl] " + Main.prefix + "§6You are the 3rd person"));
		assertTrue(joins.contains("[Dan] " + Main.prefix + "§6You are the 4th person"));
		assertTrue(joins.contains("[Bob] §eDan joined the game"));
		// Eve joins while counting is off and Bob returns, and neither join prints a count
		// message.
		assertFalse(run("/setcounter off", "join Eve", "/setcounter on", "join Bob").contains("person to join"));
		// The file still reaches 5 although neither join above printed a count.
		assertEquals("{\"counter\":\"5\"}", file("playerCount.json"));
		// Fay is an operator before she joins, so the plug-in replaces the default join text.
		String op = run("op Fay", "join Fay");
		assertTrue(op.contains("[Bob] §7Fay §ehas joined the server!"));
		assertFalse(op.contains("joined the game"));
	}

	@Test
	public void chatColoursForOperatorsAlone() throws Exception {
		String chat = run("Bob: hi &bthere");
		assertTrue(chat.contains("[Alice] §7Bob: hi §bthere\n"));
		assertTrue(chat.contains("[Bob] §7Bob: hi &bthere\n"));
		// No "<Bob>" line means the default broadcast was cancelled, and each receiver got the
		// plug-in's own line, coloured only for operators.
		assertFalse(chat.contains("<Bob>"));
	}
}
