/*
 * Logger holds a volatile array of LogTree instances and sends each log call to all of them
 * through a private broadcast tree. tag stores a per-thread tag in every current tree's
 * ThreadLocal, then returns that broadcast tree so a log call can be chained.
 */
package app.logging;

public final class Logger {

  public static abstract class LogTree {
    // Tag for the next log call on the current thread
    final ThreadLocal<String> tag = new ThreadLocal<String>();

    public abstract void info(String message, Object... args);
    public abstract void debug(String message, Object... args);
  }

  private static final LogTree[] EMPTY_TREES = new LogTree[0];

  /**
   * The array is swapped as a whole, and each for-each loop reads the reference once before
   * iterating.
   */
  static volatile LogTree[] trees = EMPTY_TREES;

  private static final LogTree broadcastTree = new LogTree() {
    @Override public void info(String message, Object... args) {
      for (LogTree tree : trees) {
        tree.info(message, args);
      }
    }
    @Override public void debug(String message, Object... args) {
      for (LogTree tree : trees) {
        tree.debug(message, args);
      }
    }
  };

  public static LogTree tag(String tag) {
    for (LogTree tree : trees) {
      tree.tag.set(tag);
    }
    return broadcastTree;
  }

  public static void info(String message, Object... args) {
    broadcastTree.info(message, args);
  }
}
