/*
 * Declares a word-based list that can insert word arrays with a value, a type, an optional rule
 * and a start/end pair, check a word array or a single word, and be emptied.
 */
package com.evrovan.blacklist;

/**
 * Blacklist仅仅接受字符串
 */
public interface Blacklist {

    public void insert(String[] words, String value, int type);

    public void insert(String[] words, String value, int type, int rule);

    public void insert(String[] words, String value, int type, int rule,
                       long start, long end);

    public BlacklistEntry check(String[] words);

    public BlacklistEntry check(String word);

    public void empty();

}
