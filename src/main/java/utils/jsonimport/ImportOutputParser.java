package utils.jsonimport;

import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.tools.ToolCommand;
import t3.tools.ToolFlag;
import t3.tools.ToolOutputHandler;
import t3.tools.ToolOutputParser;
import t3.utils.background.Operation;

/**
 * Parse the output stream of the import tool.
 */
public class ImportOutputParser extends ToolOutputTracker {

	/**
	 * Whether the ARCHIVE flag is set.
	 */
	private final boolean archive;

	/**
	 * Whether the GZIP flag is not set.
	 */
	final boolean uncompressed;

	/**
	 * Construct a new task to track the output of the import process.
	 *
	 * @param command    Import tool command.
	 * @param parent     The import operation on top of which this reporting task is
	 *                   created.
	 * @param operations Operations by key.
	 */
	public ImportOutputParser(ToolCommand command, Operation parent,
			Map operations) {
		super(command, parent, operations);

		archive = command.hasFlag(ToolFlag.ARCHIVE);
		// Without GZIP the tool reports progress against a known total. Compressed input only
		// shows the amount imported.
		uncompressed = !command.hasFlag(ToolFlag.GZIP);

		// Starts with one pending entry per tracked operation.
		pending.set(operations.size());
	}

	private final ToolOutputHandler lineHandler = new ParserCallback(this);

	/**
	 * Parse one output line and pass it on to the line handler.
	 */
	@Override
	protected void processLine(String line) {
		Logger.debug("Parsing new line: {0}", line);
		// A line that fails to parse is logged and skipped, so one bad line does not stop the
		// tracking of later output.
		try {
			ToolOutputParser.parse(line, lineHandler);
		} catch (Throwable e) {
			Logger.warn(e, "Parsing output {0}", line);
		}
	}
}
