stand-in media for the hotel server stub: live/15.ts
