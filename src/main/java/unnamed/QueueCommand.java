/*
 * Pairs one Action with a string value as a single queue or library request. The enum lists each
 * kind of request, grouped by what it targets: the queue, playlists, favourites and the user's
 * library; Qobuz items; artists, albums, composers, genres, tracks and folders; UPnP containers,
 * items and folders; and the play-next variants. The class only carries the pair and enforces
 * nothing.
 */
package unnamed;

public class QueueCommand {
    /**
     * Constants keep their declaration order, so ordinal() and values() change if one is inserted
     * or moved. Renaming a constant changes what name() and valueOf use.
     */
    public enum Action {
        AddtoQueue,
        ReplaceQueue,
        SaveToPlaylist,
        SaveAsPlaylist,
        Remove,
        AddtoFavorite,
        RemoveFavorite,
        AddtoMyMusic,
        Clear,
        Rename,
        Delete,
        RemoveMyArtist,
        RemoveMyAlbum,
        RemoveMyTrack,
        RemoveTrackFromMyPlalist,
        /**
         * The Qobuz-prefixed constants mirror the generic actions for Qobuz tracks, albums,
         * playlists and artists.
         */
        QobuzTrackAddtoQueue,
        QobuzTrackReplaceQueue,
        QobuzAlbumAddtoQueue,
        QobuzAlbumReplaceQueue,
        QobuzPlaylistAddtoQueue,
        QobuzPlaylistReplaceQueue,
        QobuzAddtoMyArtist,
        QobuzAddtoMyTrack,
        QobuzAddtoMyAlbum,
        QobuzRemoveFromMyAlbum,
        QobuzRemoveFromMyTrack,
        QobuzRemoveFromMyPlaylist,
        QobuzRemoveFromMyArtist,
        QobuzRemoveTrackFromMyPlaylist,
        QobuzPlaylistSaveToPlaylist,
        QobuzPlaylistSaveAsPlaylist,
        QobuzAlbumSaveToPlaylist,
        QobuzAlbumSaveAsPlaylist,
        QobuzTrackSaveToPlaylist,
        QobuzTrackSaveAsPlaylist,
        AddArtisttoQueue,
        ReplaceArtistQueue,
        SaveArtistToPlaylist,
        SaveArtistAsPlaylist,
        AddAlbumtoQueue,
        ReplaceAlbumQueue,
        SaveAlbumToPlaylist,
        SaveAlbumAsPlaylist,
        AddArtistAlbumtoQueue,
        ReplaceArtistAlbumQueue,
        SaveArtistAlbumToPlaylist,
        SaveArtistAlbumAsPlaylist,
        AddComposerAlbumtoQueue,
        ReplaceComposerAlbumQueue,
        SaveComposerAlbumToPlaylist,
        SaveComposerAlbumAsPlaylist,
        AddComposertoQueue,
        ReplaceComposerQueue,
        SaveComposerToPlaylist,
        SaveComposerAsPlaylist,
        AddGenretoQueue,
        ReplaceGenreQueue,
        SaveGenreToPlaylist,
        SaveGenreAsPlaylist,
        AddTracktoQueue,
        ReplaceTrackQueue,
        SaveTrackToPlaylist,
        SaveTrackAsPlaylist,
        //folder
        AddFoldertoQueue,
        ReplaceFolderQueue,
        SaveFolderToPlaylist,
        SaveFolderAsPlaylist,
        PlaylistAddtoQueue,
        PlaylistReplaceQueue,
        PlaylistDelete,
        PlaylistRename,
        AddPlaylistTracktoQueue,
        ReplacePlaylistTrackQueue,
        TrackOfPlaylsitDelete,
        //upnp container
        AddContainertoQueue,
        ReplaceContainerQueue,
        SaveContainerToPlaylist,
        SaveContainerAsPlaylist,
        //upnp item
        AddItemtoQueue,
        ReplaceItemQueue,
        SaveItemToPlaylist,
        SaveItemAsPlaylist,
        //upnp folder
        AddUpnpFoldertoQueue,
        ReplaceUpnpFolderQueue,
        SaveUpnpFolderToPlaylist,
        SaveUpnpFolderAsPlaylist,
        /**
         * The play-next set has one constant per target kind, matching the add and replace pairs
         * above.
         */
        PlayNext,
        ItemPlayNext,
        ContainerPlayNext,
        UUIDPlayNext,
        QobuzTrackPlayNext,
        GenrePlayNext,
        AlbumPlayNext,
        ArtistPlayNext,
        ComposerPlayNext,
        PlaylistPlayNext,
        ArtistAlbumPlayNext,
        ComposerAlbumPlayNext,
        PlaylistTrackPlayNext,
        FolderPlayNext,
        TrackPlayNext,
        QobuzAlbumPlayNext,
        QobuzPlaylistPlayNext
    }

    public Action action;
    /**
     * Nothing here checks the value, and it may be null.
     */
    public String value;

    public QueueCommand(Action action, String value) {
        this.action = action;
        this.value = value;
    }
}
