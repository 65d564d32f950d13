// Stand-in for the SparkleMotion library, which no registry here serves: an inclusive range of
// pager pages.
package com.valvidor.sparklemotion;

public class Page {
    final int start;
    final int end;

    private Page(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    public static Page pageRange(int start, int end) {
        return new Page(start, end);
    }

    boolean contains(int page) {
        return page >= start && page <= end;
    }
}
