package com.example.netvmeet.util;

import com.example.netvmeet.cloudstree.Node;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State shared between screens and services of one process.
 */
public class Shared {
    /** Startup data has been loaded (reset on logout). */
    public static boolean loadingDone;
    /** Login was made without the server. */
    public static boolean offline;
    /** The push socket is connected. */
    public static boolean isOnline;
    /** A screen is being redrawn; result handlers wait. */
    public static boolean refreshing;
    public static boolean skipResultCheck;

    /** Row picked by a long click (forwarded, copied ...). */
    public static Row currentRow;
    public static ArrayList<Row> rowList = new ArrayList<>();

    /** Alphabet bar: index letter or key -> list position. */
    public static HashMap<String, Integer> indexByName = new HashMap<>();
    /** Contact lists: sorted keys and their rows. */
    public static List<String> names = new ArrayList<>();
    public static HashMap<String, Row> rowsByKey = new HashMap<>();
    /** Check boxes of list adapters by position. */
    public static HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    /** Exam answers: question index -> chosen option (1-based). */
    public static HashMap<Integer, Integer> positionMap = new HashMap<>();

    /** Cloud tree: node uri -> download state ("1", "2", "3"). */
    public static HashMap<String, String> settings = new HashMap<>();
    public static List<Node> treeNodes = new ArrayList<>();
    public static List<Node> visibleNodes = new ArrayList<>();
    /** Tree filter: key -> selected ids. */
    public static HashMap<String, ArrayList<String>> selectedGroupValues = new HashMap<>();
    /** Number of people shown by the current tree. */
    public static int currentIndex;

    /** Scrawl strokes by file name + page: own (textBuffers) and received (lineMap). */
    public static HashMap<String, ArrayList<StringBuilder>> textBuffers = new HashMap<>();
    public static HashMap<String, ArrayList<StringBuilder>> lineMap = new HashMap<>();
    public static String scrawlPath = "";
    public static String lastText = "";

    /** Files requested from the server and not yet downloaded, each followed by a separator. */
    public static StringBuilder pendingFiles = new StringBuilder();
}
