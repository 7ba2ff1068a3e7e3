/*
 * Runs a multiple-choice quiz in one window. The constructor asks MultipleChoiceGenerator for num
 * questions for the user and keeps its correct-answer array, and the UI shows the question at
 * currentQuestionDex. Option buttons write the picked letter into myAnswers at that index and
 * paint the button green; previous and next move the index, refresh the question labels and
 * repaint any saved choice. Submit counts index matches between the two arrays, reports count,
 * accuracy and score, and returns to mainFrame, optionally calling reTryTest. The window ignores
 * the plain close action and asks for confirmation instead.
 */
package dranerio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import dranerio.model.User;
import dranerio.service.MultipleChoiceGenerator.MultipleChoiceGenerator;
import dranerio.service.UserService;

public class SelTestFrame extends JFrame{
    private MainFrame mainFrame;
    private User user;
    private UserService userService;
    private MultipleChoiceGenerator multipleChoiceGenerator;
    /**
     * Sets the length of myAnswers and the question list, and the last index (questionNum - 1) on
     * which the submit button appears.
     */
    private int questionNum;
    private int currentQuestionDex;//从0开始！！
    /**
     * Correct letters from the generator, compared position by position with myAnswers in
     * getScore.
     */
    private String[] answers;
    /**
     * One slot per question; null means the question has not been answered yet.
     */
    private String[] myAnswers;
    // 界面组件
    private JLabel titleLabel;
    // 选项按钮
    private JButton optionA;
    private JButton optionB;
    private JButton optionC;
    private JButton optionD;
    // 导航按钮
    private JButton prevButton;
    private JButton nextButton;
    private JButton submitButton;
    /**
     * Question and choice labels are reused for every question; updateQuestion only changes their
     * text.
     */
    private JLabel question;
    private JLabel choice;

    public SelTestFrame(MainFrame mainFrame, User user, UserService userService,int num) {
        this.mainFrame=mainFrame;
        this.user = user;
        this.userService = userService;
        this.questionNum = num;
        this.currentQuestionDex =0;
        // Must exist before InitUI, since option and navigation handlers index into it.
        this.myAnswers = new String[questionNum];
        // Generator is created before InitUI because centerPanel reads its question and choice
        // lists at the current index.
        multipleChoiceGenerator = new MultipleChoiceGenerator(num,user);
        this.answers=multipleChoiceGenerator.GetCorrectAnswerNo();
        InitUI();
        // Paired with DO_NOTHING_ON_CLOSE in InitUI: the frame stays open unless
        // handleCloseOperation gets a Yes.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
              handleCloseOperation();
            }
        });
    }
    private void InitUI(){
        setTitle("答题界面");
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // 不允许直接关闭
        setSize(800, 600);
        setLocationRelativeTo(null);
        // 创建主面板
        JPanel mainPanel = new JPanel(new BorderLayout());
        // 标题标签
        titleLabel = new JLabel("当前为：第" + (currentQuestionDex +1) + "题");
        // 创建左侧面板(用户名、题目列表)
        JPanel leftPanel =createLeftPanel();
        // 创建中心面板（题目展示区域）
        JPanel centerPanel = centerPanel();
        //创建右侧面板（选项输入）
        JPanel rightPanel=createRightPanel();
        // 创建底部按钮面板
        JPanel bottomPanel = createButtonPanel();
        // 添加到主面板
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        mainPanel.add(leftPanel, BorderLayout.WEST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(rightPanel,BorderLayout.EAST);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        add(mainPanel);
        // Sets button visibility for index 0 before the frame is shown; with a single question,
        // previous and next are both hidden and submit is shown at once.
        updateNavigationButtons();
    }
    private JPanel createLeftPanel(){
        JPanel panel = new JPanel(new BorderLayout());
        // 用户名
        JLabel usernameLabel = new JLabel("用户：" + user.getUsername());
        usernameLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
        usernameLabel.setForeground(Color.BLUE);
        panel.add(usernameLabel, BorderLayout.NORTH);
        // 题目列表
        JList<String> questionList = new JList<>();
        String[] questions=new String[questionNum];
        for(int i=0;i<questionNum;i++)
        {
            questions[i]="题目"+(i+1);
        }
        questionList.setListData(questions);
        panel.add(questionList, BorderLayout.CENTER);
        return panel;
    }
    private JPanel centerPanel() {

        JPanel panel = new JPanel(new GridLayout(6,1));
        JLabel questionLabel=new JLabel("题目：");
        questionLabel.setFont(new Font("微软雅黑", Font.PLAIN,14));
        // 题目展示区域
        question=new JLabel(multipleChoiceGenerator.GetQuestionList()[currentQuestionDex]);
        question.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        panel.add(questionLabel);
        panel.add(question);
        JLabel choiceLabel=new JLabel("选项：");
        choiceLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        choice=new JLabel(multipleChoiceGenerator.GetChoiceList()[currentQuestionDex]);
        choice.setFont(new Font("微软雅黑", Font.PLAIN, 16));
        panel.add(choiceLabel);
        panel.add(choice);
        return panel;
    }
    private JPanel createRightPanel(){
        JPanel panel=new JPanel(new BorderLayout());
        // 作答区域标题
        JLabel titleLabel=new JLabel("作答区域:");
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
        panel.add(titleLabel, BorderLayout.NORTH);
        // 作答面板
        JPanel buttonPanel = new JPanel(new GridLayout(4, 1)); // 设置为4行1列
        optionA = new JButton("A");
        optionA.setBackground(Color.LIGHT_GRAY);
        optionA.setForeground(Color.BLACK);
        // Each option button passes its own letter; saveAnswer both records and highlights it.
        optionA.addActionListener(e -> saveAnswer("A"));
        optionB = new JButton("B");
        optionB.setBackground(Color.LIGHT_GRAY);
        optionB.setForeground(Color.BLACK);
        optionB.addActionListener(e -> saveAnswer("B"));
        optionC = new JButton("C");
        optionC.setBackground(Color.LIGHT_GRAY);
        optionC.setForeground(Color.BLACK);
        optionC.addActionListener(e -> saveAnswer("C"));
        optionD = new JButton("D");
        optionD.setBackground(Color.LIGHT_GRAY);
        optionD.setForeground(Color.BLACK);
        optionD.addActionListener(e -> saveAnswer("D"));
        buttonPanel.add(optionA);
        buttonPanel.add(optionB);
        buttonPanel.add(optionC);
        buttonPanel.add(optionD);


        panel.add(buttonPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * 创建底部按钮面板
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout());

        prevButton = new JButton("上一题");
        prevButton.addActionListener(e -> goToPrevQuestion());

        nextButton = new JButton("下一题");
        nextButton.addActionListener(e -> goToNextQuestion());

        submitButton = new JButton("提交");
        submitButton.addActionListener(e -> goToSubmit());

        panel.add(prevButton);
        panel.add(nextButton);
        panel.add(submitButton);

        return panel;
    }
    /**
     * Also called when navigating to an answered question to restore its highlight, which rewrites
     * the same letter into the same slot; a letter outside A to D only clears the colours and
     * records nothing.
     */
    private void saveAnswer(String answer) {
        // 重置所有按钮颜色
        resetButtonColors();

        // 设置当前选中按钮为绿色
        switch (answer) {
            case "A":
                optionA.setBackground(Color.GREEN);
                myAnswers[currentQuestionDex]=answer;
                break;
            case "B":
                optionB.setBackground(Color.GREEN);
                myAnswers[currentQuestionDex]=answer;
                break;
            case "C":
                optionC.setBackground(Color.GREEN);
                myAnswers[currentQuestionDex]=answer;
                break;
            case "D":
                optionD.setBackground(Color.GREEN);
                myAnswers[currentQuestionDex]=answer;
                break;
        }
    }
    private void resetButtonColors() {
        optionA.setBackground(Color.LIGHT_GRAY);
        optionB.setBackground(Color.LIGHT_GRAY);
        optionC.setBackground(Color.LIGHT_GRAY);
        optionD.setBackground(Color.LIGHT_GRAY);
    }
    private void goToPrevQuestion() {
        if (currentQuestionDex > 0) {
            currentQuestionDex--;
            updateTitleLabel();
            updateQuestion();
            // The buttons still show the previous question's colours, so they are either cleared
            // or repainted from the saved letter.
            if (myAnswers[currentQuestionDex] == null) {
                resetButtonColors();
            } else {
                // 如果已有答案，设置相应按钮为选中状态
                saveAnswer(myAnswers[currentQuestionDex]);
            }
            updateNavigationButtons();
        }
    }

    private void goToNextQuestion() {
        // The upper bound keeps the index inside myAnswers and the generator's lists.
        if (currentQuestionDex < questionNum -1) {
            currentQuestionDex++;
            updateTitleLabel();
            updateQuestion();
            if (myAnswers[currentQuestionDex] == null) {
                resetButtonColors();
            } else {
                // 如果已有答案，设置相应按钮为选中状态
                saveAnswer(myAnswers[currentQuestionDex]);
            }
            updateNavigationButtons();
        }
    }
    private void goToSubmit() {
        // 确认提交对话框
        int confirm = JOptionPane.showConfirmDialog(this,
                "你确定要提交试卷吗？",
                "提示",
                JOptionPane.YES_NO_OPTION);

        if (confirm == JOptionPane.YES_OPTION) {
            // 检查所有问题的答案
            int correctCount = getScore(answers,myAnswers);
            // 计算正确率
            double accuracy = Math.round((double) correctCount / myAnswers.length * 10000) / 100.0;
            // 计算得分
            double score = Math.round((double) correctCount * 100 / myAnswers.length  * 10) / 10.0;

            String[] options = {"返回主菜单", "继续做题"};
            int choice = JOptionPane.showOptionDialog(this,
                    "您答对了" + correctCount + "道题，正确率为" + String.format("%.2f", accuracy)
                            + "\n您的得分是: " + score + "分",
                    "测试结果",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[0]);

            // The first option maps to YES_OPTION and the second to NO_OPTION; closing the dialog
            // returns CLOSED_OPTION, which matches neither, so this frame stays open.
            if (choice == JOptionPane.YES_OPTION) {
              mainFrame.setVisible(true);
              this.dispose();
            } else if (choice == JOptionPane.NO_OPTION) {
              // Disposes this frame, shows the main frame and asks it through reTryTest to start
              // another test.
              this.dispose();
              mainFrame.setVisible(true);
              mainFrame.reTryTest();

            }
        }
    }
    private void updateQuestion() {
        question.setText(multipleChoiceGenerator.GetQuestionList()[currentQuestionDex]);
        choice.setText(multipleChoiceGenerator.GetChoiceList()[currentQuestionDex]);
    }
    /**
     * Both enabled and visible are switched, so a hidden button also cannot be triggered from the
     * keyboard.
     */
    private void updateNavigationButtons() {
        // 第一题隐藏上一题按钮
        if (currentQuestionDex == 0) {
            prevButton.setEnabled(false);
            prevButton.setVisible(false);
        } else {
            prevButton.setEnabled(true);
            prevButton.setVisible(true);
        }

        // 最后一题隐藏下一题按钮，显示提交按钮
        if (currentQuestionDex == questionNum - 1) {
            nextButton.setEnabled(false);
            nextButton.setVisible(false);
            submitButton.setEnabled(true);
            submitButton.setVisible(true);
        } else {
            nextButton.setEnabled(true);
            nextButton.setVisible(true);
            submitButton.setEnabled(false);
            submitButton.setVisible(false);
        }
    }
    private void updateTitleLabel() {
        titleLabel.setText("当前为：第" + (currentQuestionDex+ 1) + "题");
    }

    /**
     * 处理窗口关闭操作
     */
    private void handleCloseOperation() {
        // Any answer other than Yes, including closing this dialog, keeps the quiz open with its
        // answers intact.
        int result = JOptionPane.showConfirmDialog(
                this,
                "确定要中途退出答题吗？当前答题进度将会丢失！",
                "确认退出",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );

        if (result == JOptionPane.YES_OPTION) {
            mainFrame.setVisible(true);
            dispose();
        }
    }

    /**
     * Loops over the length of answers and counts positions where both letters match; an
     * unanswered slot is null and never equals a letter, and a null correct answer is never
     * counted, while a null array gives 0.
     */
    private int getScore(String[] answers,String[] myAnswers) {
        if (answers == null || myAnswers == null) {
            return 0;
        }

        int score = 0;
        for (int i = 0; i < answers.length ; i++) {
            if (answers[i] != null && answers[i].equals(myAnswers[i])) {
                score++;
            }
        }
        return score;
    }
}
