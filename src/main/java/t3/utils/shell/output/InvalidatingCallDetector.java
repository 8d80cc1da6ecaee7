/*
 * Walks a parsed shell program and flags calls that may change or replace the shell's connection.
 * These are the free calls connect and Mongo, setReadPref on any receiver, sh._adminCommand, and
 * the listed db methods. check resets the flag, drives this visitor over the tree with
 * ParseTreeWalker, and returns the flag. Because visits only ever set it to true, one match
 * anywhere in the program makes the result true.
 */
package t3.utils.shell.output;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import t3.utils.mongo.parser.tree.FreeCall;
import t3.utils.mongo.parser.tree.Identifier;
import t3.utils.mongo.parser.tree.MethodCall;
import t3.utils.mongo.parser.tree.ShellVisitor;

/**
 * Finds method calls within a shell command that would invalidate a connection.
 */
public class InvalidatingCallDetector extends ShellVisitor
{
    /**
     * These names are matched only when the called name is a plain identifier.
     */
    private static final Set<String> freeCallNames    = ImmutableSet.of("connect", "Mongo");
    /**
     * These names are matched only when the receiver is the bare identifier db.
     */
    private static final Set<String> dbMethodNames    = ImmutableSet.of("auth", "changeUserPassword", "eval", "logout", "runCommand", "updateUser");

    /**
     * Whether we've seen at least one potentially connection invalidating shell call.
     */
    private boolean invalidating;

    /**
     * Checks if the given program contains any shell calls that would invalidate the connection.
     * @param parseTree The program to check for shell commands.
     * @return true/false
     */
    public boolean check(ParseTree parseTree) {
        // The reset is required because the detector is reused. Without it, one invalidating
        // program would mark every later check true.
        this.invalidating = false;
        ParseTreeWalker.DEFAULT.walk(this, parseTree);
        return invalidating;
    }

    @Override
    public void visitFreeCall(FreeCall ctx)
    {
        // Calls whose name is not a plain identifier are not checked against the free-call names.
        if (ctx.getName() instanceof Identifier)
        {
            Identifier id = (Identifier)ctx.getName();
            if (freeCallNames.contains(id.getText()))
            {
                Logger.debug("'" + ctx.getName().getText() + "' is an invalidating free call.");
                invalidating = true;
            }
        }
    }

    @Override
    public void visitMethodCall(MethodCall ctx)
    {
        if (ctx.getMethodName() != null)
        {
            String methodName = ctx.getMethodName().getText();
            // Matched by method name alone, whatever the receiver is.
            if ("setReadPref".equals(methodName))
            {
                // Matches for: db.getMongo().setReadPref()
                Logger.debug("'" + ctx.getText() + "' is a potentially invalidating call to setReadPref.");
                invalidating = true;
            }
            else if (ctx.getReceiver() instanceof Identifier)
            {
                // Only receivers that are bare identifiers reach this check. Method calls on other
                // receiver expressions are matched only for setReadPref.
                String receiver = ((Identifier)ctx.getReceiver()).getText();
                if ("sh".equals(receiver) && "_adminCommand".equals(methodName))
                {
                    Logger.debug("'" + ctx.getText() + "' is a potentially invalidating call to sh._adminCommand.");
                    invalidating = true;
                }
                else if ("db".equals(receiver) && dbMethodNames.contains(methodName))
                {
                    Logger.debug("'" + ctx.getText() + "' is a potentially invalidating db method call.");
                    invalidating = true;
                }
            }
        }
    }
}
