package conflicts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Writes small input files and captures what a program prints.
 */
public class TestIO {
	/**
	 * The two lines of one read pair: key/1 at p1 and key/2 at p2, with the quality in column 8
	 * and the read length in column 13.
	 */
	public static String pair(String key, int p1, int p2, int quality, int readLen) {
		return readLine(key+"/1", p1, quality, readLen)+"\n"+readLine(key+"/2", p2, quality, readLen);
	}

	private static String readLine(String name, int pos, int quality, int readLen) {
		return name+"\t21\t"+pos+"\t+\tx\tx\tx\tx\t"+quality+"\tx\tx\tx\tx\t"+readLen;
	}

	public static String write(File dir, String name, String... lines) throws IOException {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		for (String line : lines)
			w.write(line+"\n");
		w.close();
		return f.getPath();
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	/**
	 * Runs the code and returns what it printed to standard output.
	 */
	public static String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}
}
