package app.recentcard;

import android.content.Context;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import java.util.List;

/**
 * 卡片事件监听器
 */
public interface SeedlingCardListener {

    /**
     * 卡片新增回调
     */
    void onCardAdded(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片更新回调
     */
    void onCardUpdated(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片删除回调
     */
    void onCardRemoved(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片操作回调
     */
    void onCardAction(Context context, SeedlingCard seedlingCard, Bundle eventExtra);

    /**
     * 卡片显示回调
     */
    void onCardShown(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片隐藏回调
     */
    void onCardHidden(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片点击回调
     */
    void onCardClicked(Context context, SeedlingCard seedlingCard);

    /**
     * 卡片列表变化回调
     */
    void onCardsChanged(Context context, List<SeedlingCard> seedlingCards);
}
