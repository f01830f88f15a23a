/*
 * Contract for a dismissible view that shows a SpaceDataEntity, exposes its Android View and binds
 * a CardCallback.
 */
package questionnaire.ui;

import android.view.View;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import feedback.card.CardCallback;

public interface QuestionnaireView {
   void show(SpaceDataEntity spaceDataEntity);

   View getView();

   void dismiss();

   void bind(CardCallback cardCallback);
}
