/*
 * Builds a multiple-choice quiz: count distinct questions for the user's school level, each answer
 * computed with ComputingUnit, and four lettered options per answer with the correct one at a
 * random letter. The constructor allocates ChoiceList and CorrectAnswerNo and runs
 * SetQuestionList, which also fills AnswerList, before SetChoiceList reads AnswerList. All four
 * arrays use the same index for a given question.
 */
package dranerio.service.MultipleChoiceGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import dranerio.model.User;
import dranerio.service.QuestionGenerator.PrimaryGenerator;
import dranerio.service.QuestionGenerator.QuestionGenerator;
import dranerio.service.QuestionGenerator.highGenerator;
import dranerio.service.QuestionGenerator.middleGenerator;

public class MultipleChoiceGenerator {



    /**
     * This field is static, so every instance shares it. SetQuestionList replaces it only for the
     * three known type strings, and any other type keeps whichever generator was last assigned.
     */
    private static QuestionGenerator questionGenerator=new PrimaryGenerator();
    String[] QuestionList;
    String[] AnswerList;

    String[] ChoiceList;
    String[] CorrectAnswerNo;

    public MultipleChoiceGenerator(int count,User nowUser) {
        ChoiceList = new String[count];
        CorrectAnswerNo = new String[count];
        QuestionList = SetQuestionList(count,nowUser);
        SetChoiceList();
    }

    public String[] GetQuestionList() {
        return QuestionList;
    }

    public String[] GetChoiceList() {
        return ChoiceList;
    }

    public String[] GetAnswerList() {
        return AnswerList;
    }

    public String[] GetCorrectAnswerNo() {
        return CorrectAnswerNo;
    }

    /**
     * Each distractor is the answer plus a distinct non-zero whole offset between -20 and 20, so
     * all four values differ. Example: answer 10.0 at position 2 gives "C.10.00"; offsets 3, -7
     * and 15 give "A.13.00", "B.3.00" and "D.25.00", and CorrectAnswerNo gets "C".
     */
    private void SetChoiceList() {
        for (int i = 0; i < AnswerList.length; i++) {
            Random random = new Random();
            String[] choiceNo = {"A", "B", "C", "D"};
            String[] choices = new String[4];
            double correctChoice = Double.parseDouble(AnswerList[i]);
            int position = random.nextInt(4);
            choices[position] = choiceNo[position] + "." + String.format("%.2f", correctChoice);
            Set<Double> usedOffsets = new HashSet<>(); // 已用过的偏移量，避免选项重复
            for (int j = 0; j < 4; j++) {
                if (j != position) {
                    double choice = correctChoice;
                    double offset;
                    do {
                        // Set.add returns false for a repeated offset, which forces another draw;
                        // with 40 possible offsets, three distinct ones are always found.
                        offset = (random.nextInt(20) + 1) * (random.nextBoolean() ? 1 : -1);
                    } while (!usedOffsets.add(offset));
                    choice += offset;
                    choices[j] = choiceNo[j] + "." + String.format("%.2f", choice);
                } else {
                    CorrectAnswerNo[i] = choiceNo[j];
                }
            }
            // Three spaces separate the options, and readers such as the test split on that same
            // string.
            ChoiceList[i] = String.join("   ", choices);  // 使用分隔符连接选项
        }
    }

    private String[] SetQuestionList(int count,User nowUser) {
        String[] Questions = new String[count];
        if (nowUser.getType().equals("小学")) {
            questionGenerator = new PrimaryGenerator();
        } else if (nowUser.getType().equals("初中")) {
            questionGenerator = new middleGenerator();
        } else if (nowUser.getType().equals("高中")) {
            questionGenerator = new highGenerator();
        }

        List<String> questions = new ArrayList<>();
        Set<String> generatedQuestions = new HashSet<>();

        for (int i = 0; i < count; i++) {
            String question;
            // Regenerates until a question is new and its answer parses to a finite double, which
            // rejects division by zero (Infinity or NaN). If the generator cannot supply count
            // such questions, this loop does not end.
            do {
                question = questionGenerator.generateQuestion();
            } while (generatedQuestions.contains(question)
                    || !Double.isFinite(Double.parseDouble(new ComputingUnit(question).getAnswer()))); // 除数为0的题目重新生成
            generatedQuestions.add(question);
            questions.add(question);
        }
        for (int i = 0; i < count; i++) {
            Questions[i] = questions.get(i);
        }
        // Answers are computed again with new ComputingUnit instances, since each one evaluates
        // only once.
        AnswerList = new String[count];
        for (int i = 0; i < count; i++) {
            ComputingUnit computingUnit = new ComputingUnit(Questions[i]);
            AnswerList[i] = computingUnit.getAnswer();
        }
        return Questions;
    }
}
