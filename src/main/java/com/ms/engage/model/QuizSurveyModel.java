/*
 * Holds a quiz or survey keyed by its MModel id, with its questions, progress counts, messages,
 * timing and percentages. getName returns the quiz title.
 */
package com.ms.engage.model;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class QuizSurveyModel extends MModel {
    public String feedId;
    public boolean isCompleted;
    public boolean canRetakeQuiz;
    public boolean shuffleQuestions;
    public int totalQuestions;
    public int totalCorrectCount;
    public int totalQuestionAnswered;

    public String quizTitle;
    public String quizDesc;
    public String successMsg;
    public String failureMsg;
    public boolean isAnonymousQuizSurvey;

    public boolean passingCriteria;
    public ArrayList<QuestionsModel> questions;
    public int processingQuestionNo;

    /**
     * Timing and percentages start at 0, and showResult starts as true until set.
     */
    public long quizEndTime = 0;
    public int myPercentage = 0;
    public int passingPercentage = 0;

    public boolean showResult = true;

    public QuizSurveyModel(String id) {
        super(id);
    }

    @Override
    public String getName() {
        return this.quizTitle;
    }
}
