package com.draletro.mobile.daisy;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Copies a sample book from the test resources into a fresh folder, since import writes into it. */
public final class SampleBooks {

	public static File copy(String name, File target) throws IOException, URISyntaxException {
		Path source = new File(SampleBooks.class.getResource("/books/" + name).toURI()).toPath();
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path dest = target.toPath().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) Files.createDirectories(dest);
				else Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return target;
	}
}
