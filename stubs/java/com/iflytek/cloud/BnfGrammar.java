// Stand-in helper for the speech SDK's offline grammar: reads the BNF text handed to
// SpeechRecognizer.buildGrammar ("!grammar name;", "!slot <x>;", "!start <x>;",
// "<rule>:a|b[<opt>]<ref>;") and splits a phrase into the words of the first parse that covers it,
// each word with the rule that produced it.
package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BnfGrammar {
    final String name;
    private final String start;
    private final Map<String, Node> rules;

    private BnfGrammar(String name, String start, Map<String, Node> rules) {
        this.name = name;
        this.start = start;
        this.rules = rules;
    }

    /** Returns null when the text is no grammar this class can read. */
    static BnfGrammar parse(String text) {
        if (text == null) {
            return null;
        }
        String name = null;
        String start = null;
        Map<String, Node> rules = new HashMap<>();
        try {
            for (String statement : text.split(";")) {
                String s = statement.trim();
                if (s.isEmpty() || s.startsWith("#")) {
                    continue;
                }
                if (s.startsWith("!grammar")) {
                    name = s.substring("!grammar".length()).trim();
                } else if (s.startsWith("!start")) {
                    start = s.substring("!start".length()).trim();
                } else if (s.startsWith("<")) {
                    int colon = s.indexOf(':');
                    if (colon < 0) {
                        return null;
                    }
                    Parser p = new Parser(s.substring(colon + 1));
                    Node body = p.alternatives();
                    if (p.pos != p.text.length()) {
                        return null;
                    }
                    rules.put(s.substring(0, colon).trim(), body);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (name == null || name.isEmpty() || start == null || !rules.containsKey(start)) {
            return null;
        }
        return new BnfGrammar(name, start, rules);
    }

    /** The words ({text, rule}) of the phrase, or null when the grammar does not cover it all. */
    List<String[]> match(String phrase) {
        final String s = phrase.replaceAll("\\s+", "");
        final List<String[]> words = new ArrayList<>();
        boolean ok = new Ref(start).match(this, s, 0, start, words, new Cont() {
            @Override
            public boolean at(int pos) {
                return pos == s.length();
            }
        });
        return ok && !s.isEmpty() ? words : null;
    }

    private interface Cont {
        boolean at(int pos);
    }

    private abstract static class Node {
        abstract boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k);
    }

    private static class Literal extends Node {
        final String text;

        Literal(String text) {
            this.text = text;
        }

        @Override
        boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k) {
            if (!s.startsWith(text, pos)) {
                return false;
            }
            words.add(new String[]{text, rule});
            if (k.at(pos + text.length())) {
                return true;
            }
            words.remove(words.size() - 1);
            return false;
        }
    }

    private static class Ref extends Node {
        final String name;

        Ref(String name) {
            this.name = name;
        }

        @Override
        boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k) {
            Node body = g.rules.get(name);
            return body != null && body.match(g, s, pos, name, words, k);
        }
    }

    private static class Opt extends Node {
        final Node inner;

        Opt(Node inner) {
            this.inner = inner;
        }

        @Override
        boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k) {
            return inner.match(g, s, pos, rule, words, k) || k.at(pos);
        }
    }

    private static class Sequence extends Node {
        final List<Node> items = new ArrayList<>();

        @Override
        boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k) {
            return from(0, g, s, pos, rule, words, k);
        }

        private boolean from(final int i, final BnfGrammar g, final String s, int pos, final String rule,
                             final List<String[]> words, final Cont k) {
            if (i == items.size()) {
                return k.at(pos);
            }
            return items.get(i).match(g, s, pos, rule, words, new Cont() {
                @Override
                public boolean at(int next) {
                    return from(i + 1, g, s, next, rule, words, k);
                }
            });
        }
    }

    private static class Choice extends Node {
        final List<Node> options = new ArrayList<>();

        @Override
        boolean match(BnfGrammar g, String s, int pos, String rule, List<String[]> words, Cont k) {
            for (Node option : options) {
                if (option.match(g, s, pos, rule, words, k)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** alternatives := sequence ('|' sequence)*; item := '[' alternatives ']' | '(' alternatives ')' | '<'name'>' | text */
    private static class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text.trim();
        }

        Node alternatives() {
            Choice choice = new Choice();
            choice.options.add(sequence());
            while (pos < text.length() && text.charAt(pos) == '|') {
                pos++;
                choice.options.add(sequence());
            }
            return choice.options.size() == 1 ? choice.options.get(0) : choice;
        }

        private Node sequence() {
            Sequence seq = new Sequence();
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '[' || c == '(') {
                    pos++;
                    Node inner = alternatives();
                    expect(c == '[' ? ']' : ')');
                    seq.items.add(c == '[' ? new Opt(inner) : inner);
                } else if (c == '<') {
                    int end = text.indexOf('>', pos);
                    if (end < 0) {
                        throw new IllegalArgumentException("unclosed <");
                    }
                    seq.items.add(new Ref(text.substring(pos, end + 1)));
                    pos = end + 1;
                } else if (c == '|' || c == ']' || c == ')') {
                    break;
                } else {
                    int end = pos;
                    while (end < text.length() && "[]()<>|".indexOf(text.charAt(end)) < 0) {
                        end++;
                    }
                    String word = text.substring(pos, end).replaceAll("\\s+", "");
                    if (!word.isEmpty()) {
                        seq.items.add(new Literal(word));
                    }
                    pos = end;
                }
            }
            return seq;
        }

        private void expect(char c) {
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw new IllegalArgumentException("expected " + c);
            }
            pos++;
        }
    }
}
