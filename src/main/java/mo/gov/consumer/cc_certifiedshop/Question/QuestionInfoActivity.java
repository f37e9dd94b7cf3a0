package mo.gov.consumer.cc_certifiedshop.Question;

/**
 * Shows the question activity's info page, as QuestionMyDrawActivity shows its page.
 */
public class QuestionInfoActivity extends QuestionMyDrawActivity {

    @Override
    protected String pageKey() {
        return "question-info";
    }
}
