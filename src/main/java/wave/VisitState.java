/*
 * Four visit states: none, left side, right side, or all.
 */
package wave;

enum VisitState {
    NONE,
    LEFTVISITED,
    RIGHTVISITED,
    ALLVISITED
}
