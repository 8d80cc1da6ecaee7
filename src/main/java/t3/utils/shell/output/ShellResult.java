/*
 * Collects the result of running shell commands: the raw shell output, whether all commands were
 * interpreted in the shell, an ordered list of output parts, and optional process text. Parts are
 * kept in the object's own LinkedList copy, so later changes to the caller's list do not reach it.
 * Parts can still be added later through prependParts or through the list returned by getParts.
 */
package t3.utils.shell.output;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import t3.utils.mongo.completion.ShellOutput;

public class ShellResult {
    private final ShellOutput shellOutput;
    private final boolean allCommandsWereInterpretedInShell;
    private final List<OutputPart> parts;
    private final String processText;

    public ShellResult(ShellOutput shellOutput, boolean allCommandsWereInterpretedInShell) {
        // Starts with an empty part list and null process text.
        this(shellOutput, allCommandsWereInterpretedInShell, new LinkedList<>());
    }

    public ShellResult(ShellOutput shellOutput, boolean allCommandsWereInterpretedInShell, List<? extends OutputPart> parts) {
        this(shellOutput, allCommandsWereInterpretedInShell, new LinkedList<>(parts), null);
    }

    public ShellResult(ShellOutput shellOutput, boolean allCommandsWereInterpretedInShell, List<? extends OutputPart> parts, String processText) {
        this.shellOutput = shellOutput;
        this.allCommandsWereInterpretedInShell = allCommandsWereInterpretedInShell;
        // Copied here as well, so every constructor path gets its own list whatever it was given.
        this.parts = new LinkedList<>(parts);
        this.processText = processText;
    }

    public ShellOutput getShellOutput() {
        return shellOutput;
    }

    public boolean isAllCommandsWereInterpretedInShell() {
        return allCommandsWereInterpretedInShell;
    }

    public List<OutputPart> getParts() {
        // Returns the internal list itself, so a caller that modifies it changes this result.
        return parts;
    }

    public Multimap<Class<? extends OutputPart>, OutputPart> getPartsByType() {
        // Keys each part by its exact runtime class rather than by OutputPart, giving an immutable
        // snapshot; for example, two TextParts and one RawShellOutputPart give two keys, with two
        // values under the TextPart key.
        ImmutableMultimap.Builder<Class<? extends OutputPart>, OutputPart> builder = ImmutableMultimap.builder();
        for (OutputPart part : getParts()) {
            builder.put(part.getClass(), part);
        }
        return builder.build();
    }

    public String getProcessText() {
        return processText;
    }

    public boolean prependParts(Collection<OutputPart> outputParts) {
        // Inserts the parts at index 0 in their given order, ahead of the existing ones; returns
        // false when the collection is empty.
        return this.parts.addAll(0, outputParts);
    }

    @Override
    public String toString() {
        return "IntelliShellResult{" +
                               "shellOutput=" + shellOutput +
                               ", allCommandsWereInterpretedInShell=" + allCommandsWereInterpretedInShell +
                               ", parts=" + parts +
                               ", processText='" + processText + '\'' +
                               '}';
    }
}
