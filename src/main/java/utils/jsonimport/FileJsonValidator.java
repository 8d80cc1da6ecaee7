package utils.jsonimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A JSON document stream validator reading from a file.
 */
public class FileJsonValidator extends JsonValidator {

	private String filePath;
	private InputStream inputStream = null;
	private Reader reader = null;
	/**
	 * Chunks are read 64 Ki characters at a time.
	 */
	private char[] buffer = new char[64 * 1024];

	public FileJsonValidator(String filePath) throws FileNotFoundException {
		this.filePath = filePath;
		open();
	}

	private void open() throws FileNotFoundException {
		File f = new File(this.filePath);

		// The file length in bytes.
		this.totalSize = f.length();
		this.parsedPosition = 0;

		inputStream = new FileInputStream(f);
		// The reader keeps a character split between two chunks whole.
		reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
	}

	@Override
	protected String readChunk() {
		try {
			int read = reader.read(buffer);
			// End of file returns an empty string, which validate treats as end of input; a read
			// error fails the validation.
			if (read <= 0) {
				return "";
			}

			return new String(buffer, 0, read);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
