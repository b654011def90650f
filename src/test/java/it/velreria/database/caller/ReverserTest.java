/*
 * Builds a fixed MariaDB schema once and runs the reverser through the reverse target of
 * example/build.xml in Ant, into fresh temporary folders. It checks which files are written, how
 * options shape them, what flush does and how failures surface. Two tests compile the written
 * classes with a class from src/test/data and invoke its run method with the shared
 * ConnectionManager, so generated code runs against the same tables.
 */
package it.velreria.database.caller;

import static org.junit.Assert.*;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reverser run as an Ant task through example/build.xml, and the classes it writes used
 * against MariaDB.
 */
public class ReverserTest {

	/**
	 * Removed after the class; each newFolder call gives a separate output root.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ConnectionManager cm;

	@BeforeClass
	public static void schema() throws Exception {
		cm = Db.manager(DBMS.MYSQL);
		// rev_item carries the d_record, d_cancel and f_deleted columns used for timestamps and
		// soft delete, and rev_pair a two-column key. rev_small and rev_tiny have SMALLINT and
		// TINYINT keys, and rev_skip exists only to be excluded. The schema is made once, so rows
		// written by one test stay for the next.
		Db.sql("DROP VIEW IF EXISTS rev_view", "DROP TABLE IF EXISTS rev_item, rev_pair, rev_small, rev_tiny, rev_skip",
				"CREATE TABLE rev_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40), price DECIMAL(8,2),"
						+ " d_record DATETIME, d_cancel DATETIME, f_deleted TINYINT)",
				"CREATE TABLE rev_pair (a INT NOT NULL, b VARCHAR(10) NOT NULL, qty INT, PRIMARY KEY (a, b))",
				"CREATE TABLE rev_small (id SMALLINT AUTO_INCREMENT PRIMARY KEY, label VARCHAR(10))",
				"CREATE TABLE rev_tiny (id TINYINT PRIMARY KEY, label VARCHAR(10))",
				"CREATE TABLE rev_skip (x INT)",
				"CREATE VIEW rev_view AS SELECT id, name FROM rev_item");
	}

	/**
	 * Runs example/build.xml in Ant, on the test database, with these properties over its
	 * defaults; returns the package folder of the written classes.
	 */
	private static File reverse(File root, String... properties) {
		Project project = new Project();
		// Includes every rev_ table and view except rev_skip.
		String[] defaults = {"db.url", Db.URL, "db.user", Db.USER, "db.password", Db.PASSWORD, "store.root", root.getPath(),
				"table.include", "rev_.*", "table.exclude", "rev_skip"};
		// The caller's properties are set after the defaults, so a repeated name such as
		// db.password wins.
		for (String[] p : new String[][] {defaults, properties}) {
			for (int i = 0; i < p.length; i += 2) project.setUserProperty(p[i], p[i + 1]);
		}
		// User properties are set before the build file is read, so they override its own property
		// values.
		project.init();
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		project.executeTarget("reverse");
		// Matches the package it.example.db that the data classes declare.
		return new File(root, "it/example/db");
	}

	private static List<String> written(File dir) throws Exception {
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Paths are relative to the package folder and sorted, so the comparison does not
			// depend on walk order.
			return files.filter(Files::isRegularFile).map(f -> dir.toPath().relativize(f).toString()).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * Compiles the written classes with a usage class of src/test/data and runs it.
	 */
	private static void use(File root, String usage) throws Throwable {
		File classes = tmp.newFolder();
		// Compiles against the test class path, so the library and JUnit resolve; the compiler
		// returns 0 only on success.
		List<String> args = new ArrayList<String>(List.of("-nowarn", "-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
				"src/test/data/" + usage + ".java"));
		for (String f : written(root)) args.add(new File(root, f).getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		// The parent loader is the test's, so the data class sees the same ConnectionManager type
		// that cm has.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, ReverserTest.class.getClassLoader())) {
			loader.loadClass("it.example.db." + usage).getMethod("run", ConnectionManager.class).invoke(null, cm);
		} catch (InvocationTargetException e) {
			// Unwrapping the reflective call lets an assertion failure inside run fail the test as
			// itself.
			throw e.getCause();
		}
	}

	@Test
	public void writesFourClassesForEachTableAndViewThatTheFiltersKeep() throws Exception {
		List<String> expected = new ArrayList<String>();
		// Four files for each table and view, with the view named ViewRevView. rev_skip writes
		// none, so 5 names give 20 files.
		for (String name : new String[] {"RevItem", "RevPair", "RevSmall", "RevTiny", "ViewRevView"}) {
			expected.add(name + ".java");
			expected.add("criterias/" + name + "Criteria.java");
			expected.add("skins/" + name + "Skin.java");
			expected.add("skins/criterias/" + name + "CSkin.java");
		}
		expected.sort(null);
		assertEquals(expected, written(reverse(tmp.newFolder())));
	}

	@Test
	public void generatedClassesSelectInsertUpdateAndSoftDelete() throws Throwable {
		use(reverse(tmp.newFolder()), "Usage");
	}

	@Test
	public void withoutDeleteWithCancelDeleteRemovesTheRow() throws Throwable {
		// Turning deleteWithCancel off makes delete remove the row, which HardDelete checks.
		use(reverse(tmp.newFolder(), "delete.with.cancel", "false"), "HardDelete");
	}

	@Test
	public void prefixBlockAloneCharAndClonableShapeTheClasses() throws Exception {
		// Prefix 4 strips rev_ from the names, so rev_item gives Item.
		File dir = reverse(tmp.newFolder(), "table.prefix", "4", "block.alone.char", "true", "clonable", "false");
		assertTrue(written(dir).contains("skins/ItemSkin.java"));
		String skin = Files.readString(new File(dir, "skins/ItemSkin.java").toPath());
		// With block.alone.char on, the d_record column becomes the field record.
		assertTrue(skin.contains("protected EnterpriseCalendar record;"));
		assertTrue(skin.contains("public abstract class ItemSkin extends UpdatableRow {"));
		assertFalse(skin.contains("clone()"));
		assertFalse(Files.readString(new File(dir, "Item.java").toPath()).contains("clone()"));
	}

	@Test
	public void flushDeletesTheOutputWhileARunWithoutItKeepsHandEdits() throws Exception {
		File root = tmp.newFolder();
		// The first run writes everything; hand edits then replace three files.
		File dir = reverse(root);
		File custom = new File(dir, "RevItem.java");
		File skin = new File(dir, "skins/RevItemSkin.java");
		File stray = new File(dir, "Stray.java");
		for (File f : new File[] {custom, skin, stray}) Files.writeString(f.toPath(), "// hand edit\n");

		// Without flush, the RevItem class keeps its hand edit, the skin is rewritten and the
		// stray file stays.
		reverse(root);
		assertEquals("// hand edit\n", Files.readString(custom.toPath()));
		assertNotEquals("// hand edit\n", Files.readString(skin.toPath()));
		assertTrue(stray.exists());

		// Flush deletes the package folder first, so RevItem is written again and the stray file
		// is gone.
		reverse(root, "flush", "true");
		assertNotEquals("// hand edit\n", Files.readString(custom.toPath()));
		assertFalse(stray.exists());
	}

	@Test
	public void aFailureEndsTheTaskWithItsMessage() throws Exception {
		try {
			// The driver's access-denied message travels through Reverser's RuntimeException into
			// Ant's BuildException.
			reverse(tmp.newFolder(), "db.password", "wrong");
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
		}
	}
}
