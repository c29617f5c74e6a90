package unnamed

typealias BackgroundLoader = androidx.emoji2.text.EmojiCompat.MetadataRepoLoader
