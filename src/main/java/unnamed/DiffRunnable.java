/*
 * Compares two lists with Myers' divide-and-conquer diff and hands the result to the host's
 * executor. Ranges are popped from a stack, and a forward and a backward search run at once to
 * find a middle snake. Each snake becomes a DiffDiagonal, and the region before it and the region
 * after it are pushed back as new ranges. Ranges with no snake go to a pool for reuse. The
 * diagonals are then sorted and wrapped in a DiffOutcome together with the comparison wrapper and
 * both working arrays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiffRunnable implements Runnable {
    public final List oldList;
    public final List newList;
    public final int generation;
    public final DiffHost host;

    public DiffRunnable(DiffHost callback, List oldList,
                     List newList, int runGeneration) {
        this.host = callback;
        this.oldList = oldList;
        this.newList = newList;
        this.generation = runGeneration;
    }

    @Override
    public final void run() {
        final DiffHost cb = this.host;
        final List oldList = this.oldList;
        final List newList = this.newList;
        // The wrapper is called below as contentsMatch(oldIndex, newIndex) to extend each snake.
        final ItemsCallback wrapper = new ItemsCallback(8, this);
        final int oldSize = oldList.size();
        final int newSize = newList.size();

        final ArrayList<DiffDiagonal> diagonals = new ArrayList<>();
        final ArrayList<DiffRange> stack = new ArrayList<>();

        DiffRange firstRange = new DiffRange();
        firstRange.oldStart = 0;
        firstRange.oldEnd = oldSize;
        firstRange.newStart = 0;
        firstRange.newEnd = newSize;
        stack.add(firstRange);

        // Diagonal k in -max..max is stored at index max + k. Example: sizes 3 and 4 give max 4
        // and arrays of length 9.
        int max = (oldSize + newSize + 1) / 2;
        int[] forward = new int[2 * max + 1];
        int[] backward = new int[2 * max + 1];

        final ArrayList<DiffRange> rangePool = new ArrayList<>();

        while (!stack.isEmpty()) {
            final DiffRange range = stack.remove(stack.size() - 1);
            DiffSnake snake = null;
            // A range that is empty on either side yields no snake and goes to the pool, adding no
            // diagonal.
            if (range.newSize() >= 1 && range.oldSize() >= 1) {
                // The parity of delta decides where the two searches can first meet. For odd delta
                // the overlap is checked in the forward pass, and for even delta in the backward
                // pass.
                final int delta = range.oldSize() - range.newSize();
                final int dLimit = (range.newSize() + range.oldSize() + 1) / 2;
                // These seeds make the d = 0 step read its start from diagonal k + 1, so forward
                // begins at x = oldStart and backward at x = oldEnd.
                forward[max + 1] = range.oldStart;
                backward[max + 1] = range.oldEnd;
                final boolean checkInFwd = Math.abs(delta) % 2 == 1;
                for (int d = 0; d < dLimit; d++) {
                    for (int k = -d; k <= d; k += 2) {
                        int prevX;
                        int x;
                        // Extends from diagonal k - 1, a step along old with x + 1, when k is the
                        // top edge or that diagonal reaches at least as far. Otherwise it extends
                        // from k + 1 with a step along new.
                        if (k != -d && (k == d || forward[max + k + 1] <= forward[max + k - 1])) {
                            prevX = forward[max + k - 1];
                            x = prevX + 1;
                        } else {
                            prevX = forward[max + k + 1];
                            x = prevX;
                        }
                        // Follows from k = (x - oldStart) - (y - newStart).
                        int y = x - range.oldStart + range.newStart - k;
                        // prevY is y before the single non-diagonal step: unchanged after a step
                        // along old, and one less after a step along new.
                        int prevY = (d == 0 || x != prevX) ? y : y - 1;
                        for (; x < range.oldEnd && y < range.newEnd; x++, y++) {
                            if (!wrapper.contentsMatch(x, y)) {
                                break;
                            }
                        }
                        forward[max + k] = x;
                        if (checkInFwd) {
                            int backwardK = delta - k;
                            // Backward has finished only d - 1 steps, so only its diagonals -d +
                            // 1..d - 1 are valid. The paths overlap once the backward x is at or
                            // left of the forward x.
                            if (backwardK >= -d + 1 && backwardK <= d - 1
                                    && backward[max + backwardK] <= x) {
                                snake = new DiffSnake();
                                snake.startOld = prevX;
                                snake.startNew = prevY;
                                snake.endOld = x;
                                snake.endNew = y;
                                snake.reversed = false;
                                break;
                            }
                        }
                    }
                    if (snake != null) {
                        break;
                    }
                    boolean checkInRev = Math.abs(delta) % 2 == 0;
                    for (int k = -d; k <= d; k += 2) {
                        int prevX;
                        int x;
                        // This mirrors the forward choice for a search that moves x downward from
                        // the range end.
                        if (k != -d && (k == d || backward[max + k + 1] >= backward[max + k - 1])) {
                            prevX = backward[max + k - 1];
                            x = prevX - 1;
                        } else {
                            prevX = backward[max + k + 1];
                            x = prevX;
                        }
                        // This is the backward form of the diagonal relation, measured from the
                        // range end.
                        int y = range.newEnd - (range.oldEnd - x - k);
                        int prevY = (d == 0 || x != prevX) ? y : y + 1;
                        for (; x > range.oldStart && y > range.newStart; x--, y--) {
                            if (!wrapper.contentsMatch(x - 1, y - 1)) {
                                break;
                            }
                        }
                        backward[max + k] = x;
                        if (checkInRev) {
                            int forwardK = delta - k;
                            // Forward has finished d steps here, so its diagonals -d..d are valid,
                            // and overlap means the forward x has reached the backward x.
                            if (forwardK >= -d && forwardK <= d
                                    && forward[max + forwardK] >= x) {
                                snake = new DiffSnake();
                                snake.startOld = x;
                                snake.startNew = y;
                                snake.endOld = prevX;
                                snake.endNew = prevY;
                                snake.reversed = true;
                                break;
                            }
                        }
                    }
                    if (snake != null) {
                        break;
                    }
                }
            }
            if (snake != null) {
                if (snake.size() > 0) {
                    final int diagLen = snake.endNew - snake.startNew;
                    final int skipLen = snake.endOld - snake.startOld;
                    int x = snake.startOld;
                    int y = snake.startNew;
                    // When the two lengths differ, the snake includes one non-diagonal step, which
                    // the diagonal must skip. A reversed snake has that step at its end, so it
                    // starts at x, y. A forward snake with the longer new side starts at y + 1,
                    // and otherwise at x + 1. Example: start (2,3) and end (5,7) give diagLen 4
                    // and skipLen 3, so the diagonal starts at (2,4).
                    if (diagLen != skipLen) {
                        if (snake.reversed) {
                            diagonals.add(new DiffDiagonal(x, y, snake.size()));
                        } else if (diagLen > skipLen) {
                            diagonals.add(new DiffDiagonal(x, y + 1, snake.size()));
                        } else {
                            diagonals.add(new DiffDiagonal(x + 1, y, snake.size()));
                        }
                    } else {
                        diagonals.add(new DiffDiagonal(x, y, skipLen));
                    }
                }

                // Add left-top and right-bottom ranges to the stacks.
                DiffRange leftTop = rangePool.isEmpty()
                        ? new DiffRange() : rangePool.remove(rangePool.size() - 1);
                // The left-top range runs from the range start to the snake start and is pushed
                // first, so the right-bottom range pushed after it is popped next.
                leftTop.oldStart = range.oldStart;
                leftTop.newStart = range.newStart;
                leftTop.oldEnd = snake.startOld;
                leftTop.newEnd = snake.startNew;
                stack.add(leftTop);

                // Re-use an existing range for the right bottom.
                range.oldEnd = range.oldEnd;
                range.newEnd = range.newEnd;
                // The popped range object is reused for the right-bottom part: its ends stay and
                // its starts move to the snake end.
                range.oldStart = snake.endOld;
                range.newStart = snake.endNew;
                stack.add(range);
            } else {
                // Move the range onto the pool for re-use
                rangePool.add(range);
            }
        }

        // Diagonals are found in stack order, not in list order, so they are sorted before the
        // outcome is built.
        Collections.sort(diagonals, Comparators.DIAGONAL);

        final DiffOutcome result = new DiffOutcome(
                wrapper, diagonals, forward, backward);

        // The outcome is not used on this thread; it is passed to the host executor inside a
        // ResultDispatch together with this runnable.
        cb.executor.execute(new ResultDispatch(4, this, result));
    }
}
