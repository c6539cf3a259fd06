stand-in media for the hotel server stub: live/16.ts
