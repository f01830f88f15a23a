package com.oplus.interconnect.share.sdk.data

/**
 * The data model of card
 *
 * @param cardType card type information
 * @param title title text
 * @param titleAlignment title alignment, detail in [Alignment], default is LEFT
 * @param description description text
 * @param buttonOptions button options, detail see [ButtonOptions]
 * @param cardContent content options, detail see [CardContent]
 * @param thumbnail byteArray and uri, detail see [ThumbnailContent]
 * @param extraData additional fields can be customized
 */
data class CardOptions(
    val cardType: CardType = CardType.DEFAULT,
    val title: String = "",
    val titleAlignment: Alignment = Alignment.LEFT,
    val description: String? = "",
    val buttonOptions: ButtonOptions? = ButtonOptions(),
    val cardContent: CardContent? = CardContent(),
    val thumbnail: ThumbnailContent? = ThumbnailContent(),
    val extraData: Map<String, String>? = emptyMap()
)
