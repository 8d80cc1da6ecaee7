/*
 * Only RESTART lets RestartListener restart the shell.
 */
package t3.dataman.intellishell;

enum RestartState {
    RESTART, NONE
}
