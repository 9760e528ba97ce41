package com.jalvomex.editor.slideshow.tool;

import java.util.ArrayList;
import java.util.List;

/** The items of a FreePuzzleView in drawing order (last on top), and the one being edited. */
public class TokenList {

    private final String name;
    private final List<PuzzleToken> tokens = new ArrayList<PuzzleToken>();
    private PuzzleToken current;

    public TokenList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PuzzleToken> getTokens() {
        return tokens;
    }

    void add(PuzzleToken token) {
        tokens.add(token);
        current = token;
    }

    public PuzzleToken getCurrentToken() {
        return current;
    }

    /** Makes the item of that kind and id the edited one; null when there is none. */
    public PuzzleToken setCurrentToken(int type, int id) {
        current = find(type, id);
        return current;
    }

    private PuzzleToken find(int type, int id) {
        for (PuzzleToken t : tokens) {
            if (t.type == type && t.id == id) {
                return t;
            }
        }
        return null;
    }

    public void removeToken(PuzzleToken token) {
        tokens.remove(token);
        if (current == token) {
            current = null;
        }
    }

    /** Puts the item of that kind and id on top of the others. */
    public void moveToTop(int type, int id) {
        PuzzleToken t = find(type, id);
        if (t != null) {
            tokens.remove(t);
            tokens.add(t);
        }
    }

    /** The topmost item of that kind that shows at the time, or null. */
    public PuzzleToken findTokenAtTime(int type, int ms) {
        for (int i = tokens.size() - 1; i >= 0; i--) {
            PuzzleToken t = tokens.get(i);
            if (t.type == type && t.showsAt(ms)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The topmost item of that kind showing at the time under the point; the item with the
     * given id wins when it is under the point.
     */
    public PuzzleToken hitTest(int type, int preferredId, int ms, float x, float y) {
        PuzzleToken preferred = find(type, preferredId);
        if (preferred != null && preferred.showsAt(ms) && preferred.contains(x, y)) {
            return preferred;
        }
        for (int i = tokens.size() - 1; i >= 0; i--) {
            PuzzleToken t = tokens.get(i);
            if (t.type == type && t.showsAt(ms) && t.contains(x, y)) {
                return t;
            }
        }
        return null;
    }
}
