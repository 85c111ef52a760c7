/*
 * Holds one quiz or survey question with its answer lists, length limits, format and display
 * state.
 */
package com.ms.engage.model;

import java.util.ArrayList;

public class QuestionsModel {
    public ArrayList<String> yourAnswerList;
    public ArrayList<String> answerList;
    public ArrayList<Integer> yourAnswerMaxSize;
    public ArrayList<Integer> correctAnswerMaxSize;
    public ArrayList<String> correctAnswer;
    public String filter;
    public String questionID;
    /**
     * requestStatus, questionType, leftImage and rightImage start at -1 rather than Java's default
     * 0.
     */
    public int requestStatus = -1;
    public String questinName;
    public int questionType = -1;
    public boolean isCorrect;
    public String yourAnswerText = "";
    public String mdefault;
    public String maxLength;
    public String minLength;
    public String dateFormat;
    public int leftImage = -1;
    public int rightImage = -1;
    public boolean isMandatory;
    public int maxLineCount;
}
